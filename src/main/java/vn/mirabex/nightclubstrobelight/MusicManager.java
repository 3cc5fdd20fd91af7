/*
 * onCreate binds the views, injects the shared player, registers this screen as its listener and
 * builds the two pages. It reuses a page the FragmentManager already holds under the same tag, and
 * adds one only when none is found. onPostCreate shows currentPage, and the tabs switch pages
 * through showPage. Search text and back presses go to the shown page, while permission results go
 * to both pages. The player's callbacks drive the seek bar and the time labels, and a drag on the
 * bar seeks the player. The updatingPlayButton flag keeps the player's own state changes from
 * being sent back to it.
 */
package vn.mirabex.nightclubstrobelight;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import java.util.Locale;

import javax.inject.Inject;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import dagger.ObjectGraph;
import vn.mirabex.nightclubstrobelight.media.MediaPlayerSingleton;
import vn.mirabex.nightclubstrobelight.media.OnListener;

/**
 * The music screen: the offline (0) and online (1) pages under a header with the Toolbar, its
 * search box and the page tabs, and the controls of the shared player, whose primary listener this
 * screen is.
 */
public class MusicManager extends AppCompatActivity implements BaseFragment.OnUpdateState,
        ObservableScrollViewCallbacks, OnListener, SearchView.OnQueryTextListener,
        SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Tags "page0" and "page1" let onCreate find the fragments kept across recreation instead of
     * adding duplicates.
     */
    private static final String PAGE_TAG = "page";

    @Inject
    MediaPlayerSingleton mMediaPlayer;

    CheckBox btnPlayPause;
    SeekBar seekBar;
    TextView tvPosition;
    TextView tvDuration;
    View mHeaderView;
    Toolbar mToolbarView;

    private final BaseFragment[] pages = new BaseFragment[2];
    private int currentPage;
    /** True while onBtnPlayChanged sets the play box, so that it neither plays nor pauses. */
    private boolean updatingPlayButton;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        unbinder = ButterKnife.bind(this);
        ObjectGraph.create(new DaggerDependencyModule()).inject(this);
        setSupportActionBar(mToolbarView);

        // onDestroy removes this listener only while it is still the player's listener.
        mMediaPlayer.addListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        ((SearchView) findViewById(R.id.search_view)).setOnQueryTextListener(this);
        ((RadioGroup) findViewById(R.id.tabs)).setOnCheckedChangeListener(this);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            pages[i] = (BaseFragment) fragmentManager.findFragmentByTag(PAGE_TAG + i);
            if (pages[i] == null) {
                pages[i] = i == 0 ? MusicOffline.newInstance(i) : MusicOnline.newInstance(i);
                transaction.add(R.id.pages, pages[i], PAGE_TAG + i);
            }
            // Set for reused and new pages alike, so a page restored by the FragmentManager gets
            // its state too.
            pages[i].CURRENT_STATE = BaseFragment.stateOf(i);
        }
        transaction.commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The pages' views exist once onCreate has returned.
        showPage(currentPage);
    }

    private void showPage(int position) {
        currentPage = position;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            if (i == position) {
                transaction.show(pages[i]);
            } else {
                transaction.hide(pages[i]);
            }
        }
        transaction.commit();
        // Runs the show and hide transaction at once, so it has been applied before selected() is
        // called.
        getFragmentManager().executePendingTransactions();
        pages[position].selected();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the online tab shows the offline page 0.
        showPage(checkedId == R.id.tab_online ? 1 : 0);
    }

    /** The player's check boxes, bound by MusicManager_ViewBinding. */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.btn_play_pause:
                if (updatingPlayButton) {
                    return;
                }
                // With no client listener on the player, the shown page attaches its player
                // control before play starts.
                if (mMediaPlayer.getClientListener() == null) {
                    pages[currentPage].addControlPlayer();
                }
                mMediaPlayer.playOrPause(isChecked);
                break;
            case R.id.btn_play_next:
                mMediaPlayer.next();
                break;
            case R.id.btn_play_previous:
                mMediaPlayer.previous();
                break;
        }
    }

    @Override
    public void onBtnPlayChanged(boolean isPlaying) {
        updatingPlayButton = true;
        // setChecked calls onCheckedChanged, which returns early while the flag is set, so
        // reflecting the player's state does not call playOrPause again.
        btnPlayPause.setChecked(isPlaying);
        updatingPlayButton = false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        pages[currentPage].query(query);
        // Returning false leaves the SearchView's own submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only an emptied box acts here, by clearing the page's query; other typing waits for a
        // submit.
        if (TextUtils.isEmpty(newText)) {
            pages[currentPage].clearQuery();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The shown page handles back first, and the activity closes only when the page does not
        // consume it.
        if (!pages[currentPage].onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hidden pages get the result too, not only the shown one.
        for (BaseFragment page : pages) {
            page.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        if (mMediaPlayer.getListener() == this) {
            mMediaPlayer.removeListener();
        }
        unbinder.unbind();
        super.onDestroy();
    }

    private static String formatTime(int milliseconds) {
        // 125000 ms gives "2:05"; minutes are not capped, so 3600000 ms gives "60:00".
        return String.format(Locale.US, "%d:%02d", milliseconds / 60000, milliseconds / 1000 % 60);
    }

    @Override
    public void toPosition(int pos) {
        seekBar.setProgress(pos);
        tvPosition.setText(formatTime(pos));
    }

    @Override
    public void onPrepare() {
        // The bar's maximum is the duration, so toPosition can pass positions in milliseconds
        // straight to setProgress.
        seekBar.setMax(mMediaPlayer.getDuration());
        tvDuration.setText(formatTime(mMediaPlayer.getDuration()));
    }

    @Override
    public void onSeekCompletion() {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; the setProgress calls in toPosition come with fromUser false and
        // so do not seek back.
        if (fromUser) {
            mMediaPlayer.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    /** The header hides its Toolbar when the list scrolls up and shows it when it scrolls down. */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (scrollState == ScrollState.UP) {
            // Moving the header up by the Toolbar's height hides only the Toolbar and keeps the
            // rest of the header on screen.
            mHeaderView.animate().translationY(-mToolbarView.getHeight()).start();
        } else if (scrollState == ScrollState.DOWN) {
            mHeaderView.animate().translationY(0).start();
        }
    }
}
