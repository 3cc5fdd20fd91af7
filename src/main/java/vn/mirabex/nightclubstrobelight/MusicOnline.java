/*
 * Shows a swipe-to-refresh list of SoundCloud tracks and feeds their stream URLs to the shared
 * MediaPlayerSingleton. When the fragment is selected, it first tries the track list that onDetach
 * saved as JSON. If that is missing, it falls back to the current day's recent tracks from the
 * API, while query and refresh fetch search results instead. Each load replaces mListItems in
 * place and rebuilds mAudioPath at matching indexes. The player gets these paths only while a
 * MusicOnline is its client listener, which a row click arranges; player callbacks then drive
 * playback, error skipping and the checked row.
 */
package vn.mirabex.nightclubstrobelight;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dagger.ObjectGraph;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.mirabex.nightclubstrobelight.media.MediaPlayerSingleton;
import vn.mirabex.nightclubstrobelight.soundcloud.Config;
import vn.mirabex.nightclubstrobelight.soundcloud.SoundCloud;
import vn.mirabex.nightclubstrobelight.soundcloud.Track;
import vn.mirabex.nightclubstrobelight.soundcloud.TrackAdapter;

public class MusicOnline extends BaseFragment {
    private static final String TAG = MusicOnline.class.getSimpleName();
    /**
     * Public and non-final so the generated adapter can assign it directly; it stays null until
     * onCreate runs the injection, so every method that touches the player needs onCreate first.
     */
    @Inject
    public MediaPlayerSingleton mMediaPlayer;
    private ObservableListView listView;
    private List<Track> mListItems;
    private TrackAdapter mAdapter;
    /**
     * Null until the first load; selected treats null or empty as "nothing loaded yet" and only
     * then starts a load.
     */
    private List<String> mAudioPath;
    private ProgressDialog progress;
    private View viewHeader;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Holds only the latest request; each loadRecent or loadPlaylist overwrites it.
     */
    private Call<List<Track>> requestSoundcloud;

    public static MusicOnline newInstance(int position) {
        MusicOnline f = new MusicOnline();
        Bundle args = new Bundle();
        args.putInt(ARG_INITIAL_POSITION, position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ObjectGraph.create(new DaggerDependencyModule()).inject(this);
        // Created here, before onCreateView, because TrackAdapter is built around this same list
        // instance and later loads mutate it rather than replace it.
        mListItems = new ArrayList<Track>();
    }

    @Override
    public void selected() {
        if (listView != null) {
            // The cast assumes the host activity implements ObservableScrollViewCallbacks;
            // otherwise it throws ClassCastException.
            listView.setScrollViewCallbacks((ObservableScrollViewCallbacks) mContext);
        }
        if (mAudioPath == null || mAudioPath.size() == 0) {
            new AsyncTask<Void, Void, List<Track>>() {
                @Override
                protected void onPreExecute() {
                    showDialogProgress();
                }

                @Override
                protected List<Track> doInBackground(Void... voids) {
                    // Reads the JSON that onDetach stores under the same key; this runs off the
                    // main thread, so the UI is only touched in onPostExecute.
                    String listSongGson = Utils.getString(mContext, Constants.LIST_SONG_ONLINE,
                            null);
                    if (listSongGson != null) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<Track>>() {
                            }.getType();
                            // A corrupt or mismatched string makes Gson throw, which is caught and
                            // turned into null so the API path takes over.
                            return gson.fromJson(listSongGson, type);
                        } catch (Exception e) {
                            return null;
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(List<Track> tracks) {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }

                    // A non-empty cached list is shown without autoplay, and restoreState re-marks
                    // the playing row; a null or empty result goes to the network instead.
                    if (tracks != null && tracks.size() != 0) {
                        mMediaPlayer.setAutoPlayNext(true);
                        loadTracks(tracks, false);
                        restoreState();
                    } else {
                        // get list song from api
                        loadRecent();
                    }
                }
            }.execute();
        }
    }

    @Override
    public void query(String text) {
        // Empty or null text starts no load, so the current list stays as it is.
        if (!TextUtils.isEmpty(text)) {
            loadPlaylist(text);
        }
    }

    //add this fragment is audio player, and load list song
    @Override
    public void addControlPlayer() {

        // The check is on the class, not this instance, so a listener that is already a
        // MusicOnline keeps the player's current list and position instead of resetting them.
        if (!(mMediaPlayer.getClientListener() instanceof MusicOnline)) {
            // add client listener to media player
            // this fragment is the listener
            mMediaPlayer.addClientListener(this);
            mMediaPlayer.setAutoPlayNext(true);
            // set list audio path
            mMediaPlayer.setListSongs(mAudioPath, true);
        }
    }

    private void restoreState() {
        if (mMediaPlayer.getClientListener() instanceof MusicOnline) {
            statePlay.onBtnPlayChanged(mMediaPlayer.isPlaying());
            if (mMediaPlayer.getCurrentIndex() >= 0) {
                // The padding header added in onCreateView occupies row 0, so player index 0 maps
                // to list row 1.
                int index = mMediaPlayer.getCurrentIndex() + 1;// add header view

                listView.setItemChecked(index, true);
                // Only scrolls when the row is outside the visible range; the selection is posted
                // so it applies after the pending layout pass.
                if (listView.getFirstVisiblePosition() > index || listView
                        .getLastVisiblePosition() < index) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(index);
                        }
                    });

                }
            }
        }
    }

    public void refresh() {
        // currentQuery is set by loadPlaylist, so a swipe repeats the last search, or reloads
        // recent tracks when no search has been made.
        if (TextUtils.isEmpty(currentQuery)) { // no query
            loadRecent();
        } else {
            loadPlaylist(currentQuery);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View containerView = inflater
                .inflate(R.layout.fragment_music_online, container, false);

        listView = ButterKnife.findById(containerView, R.id.track_list_view);
        // The header shifts every row position up by one compared with the index in mListItems;
        // restoreState relies on this offset.
        listView.addHeaderView(inflater.inflate(R.layout.padding, listView, false));
        mAdapter = new TrackAdapter(mContext, mListItems);
        listView.setTouchInterceptionViewGroup(
                (ViewGroup) containerView.findViewById(R.id.root));
        listView.setAdapter(mAdapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addControlPlayer();
                statePlay.onBtnPlayChanged(false);
                // The click passes the row id to playAt, but passes the raw position, which counts
                // the header, to setItemChecked.
                mMediaPlayer.playAt((int) id);
                listView.setItemChecked(position, true);
            }
        });

        // Lookup the swipe container view
        swipeContainer = ButterKnife.findById(containerView, R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        return containerView;
    }

    /**
     * Reuses one dialog for the fragment's lifetime and calls show only when it is hidden, so
     * repeated loads never stack dialogs.
     */
    private void showDialogProgress() {
        if (progress == null) {
            progress = Utils.buildProgressBar(mContext, null, null);
        }
        if (!progress.isShowing()) {
            progress.show();
        }
    }

    public void loadRecent() {

        showDialogProgress();
        // Auto-advance stays off while the list is being replaced; loading cached tracks in
        // selected turns it back on.
        mMediaPlayer.setAutoPlayNext(false);

        // Formats the device's current date as year/month/day in the default locale and time zone,
        // and asks for up to 100 tracks for that day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String currentDateAndTime = sdf.format(new Date());

        requestSoundcloud = SoundCloud.getService()
                .getRecentTracks(currentDateAndTime, 100);
        requestSoundcloud.enqueue(new Callback<List<Track>>() {
            @Override
            public void onResponse(Call<List<Track>> call, Response<List<Track>> response) {
                if (response.isSuccessful()) {
                    List<Track> tracks = response.body();
                    // A fresh result replaces the list with autoplay on, and the old checked row
                    // is cleared because it no longer points at the same track.
                    loadTracks(tracks, true);
                    listView.clearChoices();
                    listView.requestLayout();
                } else {
                    showMessage("Server Error: " + response.message());
                }
                // Both the dialog and the swipe spinner are stopped on success, server error and
                // network failure alike.
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                // Now we call setRefreshing(false) to signal refresh has finished
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Track>> call, Throwable t) {
                showMessage("Network Error: " + t.getMessage());

                try {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e) {
                }

                // Now we call setRefreshing(false) to signal refresh has finished
                swipeContainer.setRefreshing(false);
            }
        });
    }

    public void loadPlaylist(String text) {
        mMediaPlayer.setAutoPlayNext(false);

        // Stored before the request so that refresh repeats this search even if the request fails.
        currentQuery = text;
        if (progress == null) {
            // ProgressDialog.show creates an indeterminate dialog and displays it at once, so the
            // next check skips the second show.
            progress = ProgressDialog.show(mContext, "", "Loading...", true);
        }
        if (!progress.isShowing()) {
            progress.show();
        }

        requestSoundcloud = SoundCloud.getService()
                .getTracksByQuery(text, 100);
        requestSoundcloud.enqueue(new Callback<List<Track>>() {
            @Override
            public void onResponse(Call<List<Track>> call, Response<List<Track>> response) {
                if (response.isSuccessful()) {
                    List<Track> tracks = response.body();
                    loadTracks(tracks, true);
                    listView.clearChoices();
                    listView.requestLayout();
                } else {
                    showMessage("Server Error: " + response.message());
                }
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                // Now we call setRefreshing(false) to signal refresh has finished
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Track>> call, Throwable t) {
                showMessage("Network Error: " + t.getMessage());

                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                // Now we call setRefreshing(false) to signal refresh has finished
                swipeContainer.setRefreshing(false);
            }
        });
    }

    /**
     * Clears and refills the shared list so the adapter sees the change through
     * notifyDataSetChanged, then rebuilds the audio paths to match.
     */
    private void loadTracks(List<Track> list, boolean autoPlay) {

        mListItems.clear();
        mListItems.addAll(list);
        mAdapter.notifyDataSetChanged();
        addAudio(autoPlay);
    }

    private void addAudio(boolean autoPlay) {
        if (mAudioPath == null) {
            mAudioPath = new ArrayList<String>();
        }
        mAudioPath.clear();

        for (Track track : mListItems) {
            // Each path is the track's stream URL with the client id appended as a query
            // parameter; position i here matches position i in mListItems, so player indexes line
            // up with list items.
            mAudioPath.add(track.getStreamURL() + "?client_id=" + Config.CLIENT_ID);
        }

        //if current fragment is player
        if (mMediaPlayer.getClientListener() instanceof MusicOnline) {
            mMediaPlayer.setListSongs(mAudioPath, autoPlay);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers this instance when a MusicOnline already owns the player, so callbacks
        // reach the fragment that is now on screen.
        if (mMediaPlayer.getClientListener() instanceof MusicOnline) {
            mMediaPlayer.addClientListener(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // statePlay stays unset when the activity does not implement OnUpdateState, and the click
        // handler and restoreState call it without a null check.
        if (activity instanceof OnUpdateState) {
            statePlay = (OnUpdateState) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Saves a copy of the current list off the main thread, so a late load that refills the
        // list can't change it mid-write. selected() reads it back on the next start.
        final List<Track> tracks = new ArrayList<>(mListItems);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                String json = gson.toJson(tracks);
                Utils.saveString(mContext, Constants.LIST_SONG_ONLINE, json);
            }
        }).start();

    }

    @Override
    public void onError() {
        // track failed to play, report it and skip to the next one
        if (mListItems != null && mListItems.size() > 0) {
            // The range check keeps the message from reading outside the list when the player
            // index is stale; the skip to the next track happens either way.
            if (mMediaPlayer.getCurrentIndex() >= 0
                    && mMediaPlayer.getCurrentIndex() < mListItems.size()) {
                showMessage("Cannot play " +
                        mListItems.get(mMediaPlayer.getCurrentIndex()).getTitle());
            }
        }
        mMediaPlayer.next();
    }

    @Override
    public void onPrepare() {
        mMediaPlayer.play();
        // The highlight update is posted so it runs after the player has moved to the newly
        // prepared track.
        listView.post(new Runnable() {
            @Override
            public void run() {
                restoreState();
            }

        });
    }

    @Override
    public void onCompletion() {
        mMediaPlayer.next();
    }

    @Override
    public void clearQuery() {
        // query ignores empty text, so this call starts no load and leaves the current list in
        // place.
        query("");
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
