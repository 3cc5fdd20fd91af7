/*
 * Fragment that lists audio files from a chosen folder by title and hands their paths to the
 * shared media player. scanMedia() fills two index-aligned lists on a background task: originSongs
 * holds display titles and mAudioPath holds absolute paths. listSongs is the list the adapter
 * shows, either all titles or those matching a search, and sameEntry() maps rows between the two
 * title lists. On the first selected() call, paths cached as JSON are reloaded and files that no
 * longer exist are dropped; onDetach() writes the paths back. The player's callbacks (onPrepare,
 * onCompletion, onError) drive play-through once addControlPlayer() has made this fragment the
 * player's client.
 */
package vn.mirabex.nightclubstrobelight;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dagger.ObjectGraph;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import vn.mirabex.nightclubstrobelight.media.AudioFileFilter;
import vn.mirabex.nightclubstrobelight.media.MediaPlayerSingleton;

public class MusicOffline extends BaseFragment implements DirectoryChooserFragment.OnFragmentInteractionListener {

    private static final String TAG = MusicOffline.class.getSimpleName();

    @Inject
    public MediaPlayerSingleton mMediaPlayer;

    private TextView mDirectoryTextView;
    private ArrayAdapter mAdapter;
    private DirectoryChooserFragment mDialog;
    /**
     * Absolute paths, index-aligned with originSongs, and persisted as JSON under
     * LIST_SONG_OFFLINE. It is null until the cache is loaded or a folder is scanned.
     */
    private List<String> mAudioPath;
    /**
     * The adapter's backing list. It is mutated in place and never replaced once the adapter
     * exists, so each change must be followed by notifyDataSetChanged().
     */
    private List<String> listSongs;
    /**
     * One display title per entry of mAudioPath: the title metadata, or the file name when the
     * file has no title.
     */
    private List<String> originSongs;

    private ProgressDialog progress;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Request code matched in onRequestPermissionsResult() to retry the folder refresh.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 11;

    private ObservableListView listView;
    private TextView tvEmpty;

    public static MusicOffline newInstance(int sectionNumber) {
        MusicOffline fragment = new MusicOffline();
        Bundle args = new Bundle();

        args.putInt(ARG_INITIAL_POSITION, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listSongs = new ArrayList<>();
        // Fills mMediaPlayer through the generated injection adapter before any view code uses it.
        ObjectGraph objectGraph = ObjectGraph.create(new DaggerDependencyModule());
        objectGraph.inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View controlView = inflater.inflate(R.layout.fragment_music_offline, container, false);
        tvEmpty = ButterKnife.findById(controlView, android.R.id.empty);

        listView = ButterKnife.findById(controlView, R.id.track_list_view);

        listView.setTouchInterceptionViewGroup((ViewGroup) controlView.findViewById(R.id.root));
        // The padding header shifts every list position by one relative to the adapter index,
        // while the id passed to item clicks is not shifted.
        listView.addHeaderView(inflater.inflate(R.layout.padding, listView, false));

        mAdapter = new ArrayAdapter<String>(mContext, R.layout.item_offline, listSongs);
        listView.setAdapter(mAdapter);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Makes this fragment the player's client and loads its path list, unless it
                // already is the client.
                addControlPlayer();
                mMediaPlayer.setAutoPlayNext(true);
                statePlay.onBtnPlayChanged(false);
                // The id skips the header and indexes the shown list, which a search may filter.
                mMediaPlayer.playAt(sameEntry(listSongs, (int) id, originSongs));
                // Here the position, which counts the header, is used for checking, while the id
                // was used for the song lookup.
                listView.setItemChecked(position, true);
            }
        });
        listView.setEmptyView(tvEmpty);

        mDirectoryTextView = ButterKnife.findById(controlView, R.id.tv_path);
        CheckBox browser = ButterKnife.findById(controlView, R.id.btn_open_folder);
        browser.setOnCheckedChangeListener(this);

        swipeContainer = ButterKnife.findById(controlView, R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                onRefreshFolder();
            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        return controlView;
    }

    public void onRefreshFolder() {
        // From Android M on, the read permission is requested first, and the scan waits for a
        // granted result.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(mContext,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            if (progress == null) {
                progress = Utils.buildProgressBar(mContext, null, null);
            }
            progress.show();
            // This is the folder that scanMedia() saved last. When none is saved, the root of
            // external storage is scanned.
            String currentFolder = Utils.getString(mContext, Constants.FOLDER_MUSIC, null);
            if (TextUtils.isEmpty(currentFolder)) {
                currentFolder = Environment.getExternalStorageDirectory().getPath();
            }
            mDirectoryTextView.setText(currentFolder);
            scanMedia(currentFolder);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE == requestCode) {
            // An empty grantResults array, as from an interrupted request, leaves the folder
            // unscanned.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                onRefreshFolder();
            }
        }
    }

    @Override
    public void selected() {
        if (listSongs != null) {
            // The host activity must implement ObservableScrollViewCallbacks, or this cast throws.
            listView.setScrollViewCallbacks((ObservableScrollViewCallbacks) mContext);
        }

        // Loading runs only while no paths are held, so later calls keep the current list.
        if ((mAudioPath == null || mAudioPath.size() == 0)) {

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    showDialogProgress();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // JSON written by onDetach(). If nothing is stored, mAudioPath stays null and
                    // onPostExecute() falls back to a full scan.
                    String listSongGson = Utils.getString(mContext, Constants.LIST_SONG_OFFLINE, null);
                    if (listSongGson != null) {
                        try {
                            Gson gson = new Gson();
                            mAudioPath = gson.fromJson(listSongGson, new TypeToken<List<String>>() {
                            }.getType());
                            if (mAudioPath != null) {
                                originSongs = new ArrayList<>();
                                File file;
                                MediaMetadataRetriever mediaMetadataRetriever;
                                // An explicit iterator lets paths.remove() drop missing files
                                // mid-loop. Each kept path adds exactly one title, so mAudioPath
                                // and originSongs stay aligned.
                                for (Iterator<String> paths = mAudioPath.iterator(); paths.hasNext(); ) {
                                    file = new File(paths.next());
                                    // Files deleted since the cache was written leave both lists.
                                    if (file.exists() && file.isFile()) {
                                        mediaMetadataRetriever = new MediaMetadataRetriever();
                                        mediaMetadataRetriever.setDataSource(mContext, Uri.fromFile(file));
                                        String nameSong = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                                        mediaMetadataRetriever.release();
                                        if (TextUtils.isEmpty(nameSong)) {
                                            originSongs.add(file.getName());
                                        } else {
                                            originSongs.add(nameSong);
                                        }
                                    } else {
                                        paths.remove();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any parse or metadata failure discards the whole cache, which also
                            // leads to a rescan.
                            mAudioPath = null;
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    // A cache with entries is shown with a note that it may be stale. An empty or
                    // failed cache is replaced by a fresh scan.
                    if (mAudioPath != null && mAudioPath.size() != 0) {
                        String currentFolder = Utils.getString(mContext, Constants.FOLDER_MUSIC, "");
                        currentFolder += " (cached : pull to refresh)";
                        mDirectoryTextView.setText(currentFolder);
                        listSongs.clear();
                        listSongs.addAll(originSongs);
                        mAdapter.notifyDataSetChanged();
                        // Only when this fragment is already the player's client does the player's
                        // song list change.
                        if (mMediaPlayer.getClientListener() instanceof MusicOffline) {
                            mMediaPlayer.setListSongs(mAudioPath, false);
                        }
                        mMediaPlayer.setAutoPlayNext(true);
                        restoreState();
                    } else {
                        onRefreshFolder();
                    }
                }
            }.execute();
        }
    }

    /**
     * Reapplies the play-button state and the checked row for the player's current index. It acts
     * only while the client listener is a MusicOffline.
     */
    public void restoreState() {
        if (mMediaPlayer.getClientListener() instanceof MusicOffline) {
            statePlay.onBtnPlayChanged(mMediaPlayer.isPlaying());
            // The playing track's row as shown. None when there is no current track or the search
            // hides it, and then nothing is checked.
            int row = sameEntry(originSongs, mMediaPlayer.getCurrentIndex(), listSongs);
            if (row < 0) {
                listView.clearChoices();
                listView.requestLayout();
            } else {
                // List positions are shifted by one for the header view
                final int pos = row + 1;
                // For example, the current track shown as row 2 of listSongs is checked at list
                // position 3.
                listView.setItemChecked(pos, true);

                // Scroll the checked item back into view when it is off screen
                if ((listView.getFirstVisiblePosition() > pos || listView.getLastVisiblePosition() < pos)) {
                    // setSelection is posted so that it runs after the pending layout, rather than
                    // against positions that are about to change.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(pos);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onSelectDirectory(@NonNull String path) {
        mDirectoryTextView.setText(path);
        // Scans the path just written to the text view, which also makes it the saved folder.
        scanMedia(mDirectoryTextView.getText().toString());
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onCancelChooser() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check is by type, not identity, so it also matches another MusicOffline instance,
        // and this instance is then added.
        if (mMediaPlayer.getClientListener() instanceof MusicOffline) {
            mMediaPlayer.addClientListener(MusicOffline.this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mContext serves as the Context for every call, and as the target of the activity casts
        // in this fragment.
        mContext = activity;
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

        // Writes the cache off the main thread. A null mAudioPath is serialized as JSON null,
        // which selected() reads back as null and answers with a rescan.
        new Thread(new Runnable() {
            public void run() {
                Gson gson = new Gson();
                String data = gson.toJson(mAudioPath);
                Utils.saveString(mContext, Constants.LIST_SONG_OFFLINE, data);
            }
        }).start();

    }

    /**
     * Builds the dialog lazily and shows it only when it is not already showing.
     */
    private void showDialogProgress() {
        if (progress == null) {
            progress = Utils.buildProgressBar(mContext, null, null);
        }

        if (!progress.isShowing()) {
            progress.show();
        }
    }

    private void scanMedia(String directory) {
        showDialogProgress();

        // Auto-play stays off during the rescan, until a row click or addControlPlayer() turns it
        // back on.
        mMediaPlayer.setAutoPlayNext(false);
        Utils.saveString(mContext, Constants.FOLDER_MUSIC, directory);

        if (originSongs == null) {
            originSongs = new ArrayList<>();
        }
        if (mAudioPath == null) {
            mAudioPath = new ArrayList<>();
        }

        // Both lists are cleared in place here, on the main thread. The background task then
        // appends to the same objects.
        originSongs.clear();
        mAudioPath.clear();

        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {
                File file = new File(params[0]);
                AudioFileFilter filter = new AudioFileFilter(true);
                // The filter collects the matching audio files while listing
                file.listFiles(filter);

                List<File> listFile = filter.getListFile();
                MediaMetadataRetriever mediaMetadataRetriever;
                for (File audioFile : listFile) {
                    // The title and the path are added only after metadata reading succeeds, so a
                    // file that fails is left out of both lists and alignment holds.
                    try {
                        mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(mContext, Uri.fromFile(audioFile));
                        String songName = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                        mediaMetadataRetriever.release();
                        if (TextUtils.isEmpty(songName)) {
                            originSongs.add(audioFile.getName());
                        } else {
                            originSongs.add(songName);
                        }
                        mAudioPath.add(audioFile.getAbsolutePath());
                    } catch (Exception e) {
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (originSongs != null) {
                    listSongs.clear();
                }
                listSongs.addAll(originSongs);

                // Only the current client replaces the player's queue with the new paths.
                if (mMediaPlayer.getClientListener() instanceof MusicOffline) {
                    mMediaPlayer.setListSongs(mAudioPath, true);
                }
                // Old checked rows refer to the previous listing, so they are cleared.
                listView.clearChoices();
                mAdapter.notifyDataSetChanged();
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                // Stops the pull-to-refresh spinner, whichever way the scan was started.
                swipeContainer.setRefreshing(false);
            }
        }.execute(directory);
    }

    @Override
    public void onError() {
        String nameSong = "";
        // The index can be -1 or outside the list. In that case the message carries no title.
        if (originSongs != null && mMediaPlayer.getCurrentIndex() >= 0 && mMediaPlayer.getCurrentIndex() < originSongs.size()) {
            nameSong = originSongs.get(mMediaPlayer.getCurrentIndex());
        }
        showMessage("Cannot play this song " + nameSong);
        mMediaPlayer.next();
    }

    @Override
    public void onPrepare() {
        mMediaPlayer.play();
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
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.btn_open_folder:
                DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                        .newDirectoryName("New Folder")
                        .allowNewDirectoryNameModification(true)
                        .build();

                mDialog = DirectoryChooserFragment.newInstance(config);
                mDialog.setDirectoryChooserListener(this);
                mDialog.show(getFragmentManager(), null);
                break;
        }
    }

    @Override
    public void addControlPlayer() {
        if (!(mMediaPlayer.getClientListener() instanceof MusicOffline)) {
            mMediaPlayer.addClientListener(MusicOffline.this);
            mMediaPlayer.setAutoPlayNext(true);
            mMediaPlayer.setListSongs(mAudioPath, true);
        }
    }

    /**
     * Index in to of the entry at index in from: the same title, counted among equal titles, as a
     * search keeps or drops all of them together. -1 when there is none.
     */
    private static int sameEntry(List<String> from, int index, List<String> to) {
        if (from == null || index < 0 || index >= from.size()) {
            return -1;
        }
        String name = from.get(index);
        // For example, with from = [A, B, A], index 2 and to = [A, A], name is A and nth is 1. The
        // first A in to uses up the count and the second is returned, giving 1.
        int nth = Collections.frequency(from.subList(0, index), name);
        for (int i = 0; i < to.size(); i++) {
            // The post-decrement tests the count before lowering it, so the match after nth
            // earlier equal titles is the one returned.
            if (name.equals(to.get(i)) && nth-- == 0) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void query(String query) {
        // The query is kept in currentQuery. Filtering is a case-sensitive substring match on
        // titles, so "Lo" keeps "Love" but not "love".
        currentQuery = query;
        if (progress == null) {
            progress = Utils.buildProgressBar(mContext, null, null);
        }
        progress.show();
        // Auto-play stays off after filtering, until a row click, addControlPlayer() or a cache
        // load sets it back.
        mMediaPlayer.setAutoPlayNext(false);

        if (originSongs == null) {
            originSongs = new ArrayList<>();
        }
        if (listSongs == null) {
            listSongs = new ArrayList<>();
        }
        // With no titles loaded, the shown list is simply emptied.
        if (originSongs.size() > 0) {
            listSongs.clear();
            if (TextUtils.isEmpty(query)) {
                listSongs.addAll(originSongs);
            } else {
                for (String name : originSongs) {
                    if (name.contains(query)) {
                        listSongs.add(name);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
            // Rows move when the filter changes, so any checked row is cleared instead of left on
            // the wrong title.
            listView.clearChoices();
            listView.requestLayout();

        } else {
            listSongs.clear();
            mAdapter.notifyDataSetChanged();
        }
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    @Override
    public void clearQuery() {
        // An empty query restores the full title list.
        query("");
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
