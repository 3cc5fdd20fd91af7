/*
 * Drives the music screen under Robolectric the way a user would, covering the offline folder
 * page, the player controls, search, pull-to-refresh with its cache, the storage permission, the
 * folder chooser and the scrolling header. setUp builds a temporary folder holding alpha.mp3,
 * beta.mp3, sub/gamma.ogg and notes.txt. It also gives alpha.mp3 the title tag "Tagged" and saves
 * the folder as the one to scan. The static helpers openMusic, page and list are also used by
 * MusicOnlineTest. Pages are fragments tagged "page" plus their position, 0 for offline and 1 for
 * online. Each list has a leading row, so n tracks make n+1 adapter rows.
 */
package vn.mirabex.nightclubstrobelight;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vn.mirabex.nightclubstrobelight.media.MediaPlayerSingleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicScreenTest {
    @Rule
    public TemporaryFolder temporary = new TemporaryFolder();

    private File folder;

    @Before
    public void setUp() throws Exception {
        TestHost.resetSingletons();
        folder = temporary.newFolder("music");
        new File(folder, "sub").mkdir();
        for (String name : new String[]{"alpha.mp3", "beta.mp3", "sub/gamma.ogg", "notes.txt"}) {
            new File(folder, name).createNewFile();
        }
        // With this tag, alpha.mp3 is listed as "Tagged" instead of by its file name.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(new File(folder, "alpha.mp3"))), MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged");
        // The host's media info: every file plays for three minutes, except broken.mp3.
        DataSource broken = DataSource.toDataSource(new File(folder, "broken.mp3").getAbsolutePath());
        // broken.mp3 gets no media info, so the player cannot play it; the file exists only in the
        // test that creates it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(broken)
                ? null : new ShadowMediaPlayer.MediaInfo(180000, 0));
        // The offline page scans the folder saved under FOLDER_MUSIC.
        Utils.saveString(RuntimeEnvironment.getApplication(), Constants.FOLDER_MUSIC, folder.getPath());
    }

    /** Opens the music screen the way the app does: with the strobe screen's Music button. */
    static ActivityController<MusicManager> openMusic() {
        // The strobe screen is set up fully so that its Music button fires the same intent the app
        // uses; the intent is recorded rather than started.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.btn_music).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Paused as it would be when the music screen covers it.
        main.pause();
        return Robolectric.buildActivity(MusicManager.class, intent).setup();
    }

    static Fragment page(MusicManager music, int position) {
        return music.getFragmentManager().findFragmentByTag("page" + position);
    }

    static ListView list(MusicManager music, int position) {
        return (ListView) page(music, position).getView().findViewById(R.id.track_list_view);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            // Offline items are shown by their string form; row 0 is the leading row and is
            // skipped.
            titles.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return titles;
    }

    private static MusicManager openWithTracks(int count) throws Exception {
        // Granted up front so the scan starts at once, without the permission prompt.
        TestHost.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        MusicManager music = openMusic().get();
        ListView list = list(music, 0);
        TestHost.waitUntil(() -> list.getAdapter().getCount() == count + 1);
        return music;
    }

    @Test
    public void theOfflinePageListsTheFolderAndPlaysATappedRow() throws Exception {
        MusicManager music = openWithTracks(3);
        ListView list = list(music, 0);
        // notes.txt is dropped and sub/gamma.ogg is found, so the scan filters by extension and
        // reaches subfolders.
        assertEquals(new HashSet<>(Arrays.asList("Tagged", "beta.mp3", "gamma.ogg")), new HashSet<>(titles(list)));
        assertEquals(folder.getPath(), ((TextView) page(music, 0).getView().findViewById(R.id.tv_path)).getText().toString());

        // A title's index plus one gives its row, because of the leading row.
        int row = titles(list).indexOf("beta.mp3") + 1;
        list.performItemClick(null, row, list.getAdapter().getItemId(row));
        TestHost.advance(0);
        MediaPlayerSingleton player = music.mMediaPlayer;
        assertTrue(player.isPlaying());
        // The player's index is the row minus the leading row, and the offline page becomes the
        // player's client listener.
        assertEquals(row - 1, player.getCurrentIndex());
        assertSame(page(music, 0), player.getClientListener());
        assertTrue(music.btnPlayPause.isChecked());
        // The fake 180000 ms duration is shown as 3:00 and sets the seek bar's maximum.
        assertEquals("3:00", music.tvDuration.getText().toString());
        assertEquals(180000, music.seekBar.getMax());

        TestHost.advance(2000);
        // After 2000 ms of fake time the position label reads 0:02, and the seek bar has moved at
        // least that far.
        assertEquals("0:02", music.tvPosition.getText().toString());
        assertTrue(music.seekBar.getProgress() >= 2000);
    }

    @Test
    public void thePlayerControlsPlayPauseSkipAndSeek() throws Exception {
        MusicManager music = openWithTracks(3);
        MediaPlayerSingleton player = music.mMediaPlayer;

        // Play with nothing chosen starts the first track, index 0.
        music.btnPlayPause.performClick();
        TestHost.advance(0);
        assertSame(page(music, 0), player.getClientListener());
        assertTrue(player.isPlaying());
        assertEquals(0, player.getCurrentIndex());

        // Setting the box alone leaves the player playing.
        music.onBtnPlayChanged(false);
        assertFalse(music.btnPlayPause.isChecked());
        assertTrue("setting the box does not pause", player.isPlaying());
        // The box is unchecked now, so the first click checks it, which leaves the track playing,
        // and the second click unchecks it and pauses.
        music.btnPlayPause.performClick();
        music.btnPlayPause.performClick();
        assertFalse(player.isPlaying());

        music.findViewById(R.id.btn_play_next).performClick();
        TestHost.advance(0);
        assertEquals(1, player.getCurrentIndex());
        assertTrue(player.isPlaying());
        // From index 1, two steps back go to 0 and then wrap to 2.
        music.findViewById(R.id.btn_play_previous).performClick();
        music.findViewById(R.id.btn_play_previous).performClick();
        TestHost.advance(0);
        assertEquals(2, player.getCurrentIndex());

        // A user change to 60000 seeks the player there; 500 ms of slack allows for the fake
        // clock.
        shadowOf(music.seekBar).getOnSeekBarChangeListener().onProgressChanged(music.seekBar, 60000, true);
        TestHost.advance(0);
        assertEquals(60000, player.getCurrentPosition(), 500);
    }

    @Test
    public void aTrackThatFailsIsSkippedWithAMessage() throws Exception {
        // Added before opening, so four tracks are listed.
        new File(folder, "broken.mp3").createNewFile();
        MusicManager music = openWithTracks(4);
        ListView list = list(music, 0);
        int broken = titles(list).indexOf("broken.mp3");

        list.performItemClick(null, broken + 1, broken);
        TestHost.advance(0);
        assertEquals("Cannot play this song broken.mp3", ShadowToast.getTextOfLatestToast());
        // The failed track is skipped to the next one, wrapping past the end of four, and the next
        // one plays.
        assertEquals((broken + 1) % 4, music.mMediaPlayer.getCurrentIndex());
        assertTrue(music.mMediaPlayer.isPlaying());
    }

    @Test
    public void theSearchBoxFiltersTheShownPageAndClearingRestoresIt() throws Exception {
        MusicManager music = openWithTracks(3);
        ListView list = list(music, 0);
        SearchView search = (SearchView) music.findViewById(R.id.search_view);

        // A submitted query keeps titles that contain it; an empty unsubmitted query brings back
        // all three.
        search.setQuery("beta", true);
        assertEquals(Arrays.asList("beta.mp3"), titles(list));
        search.setQuery("BETA", true);
        assertEquals("the match is case-sensitive", 0, titles(list).size());
        search.setQuery("", false);
        assertEquals(3, titles(list).size());
    }

    @Test
    public void aRowTappedAfterASearchPlaysTheTrackItShows() throws Exception {
        MusicManager music = openWithTracks(3);
        ListView list = list(music, 0);
        // The third shown title is also index 2 in the player's full list.
        String last = titles(list).get(2);
        ((SearchView) music.findViewById(R.id.search_view)).setQuery(last, true);
        assertEquals(Arrays.asList(last), titles(list));

        // Row 1 of the filtered list must map back to full-list index 2, while the checked row
        // stays the shown position 1.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        TestHost.advance(0);
        assertEquals(2, music.mMediaPlayer.getCurrentIndex());
        assertTrue(music.mMediaPlayer.isPlaying());
        assertEquals(1, list.getCheckedItemPosition());
    }

    @Test
    public void pullToRefreshRescansAndTheListIsCachedForTheNextOpen() throws Exception {
        ActivityController<MusicManager> controller;
        TestHost.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = openMusic();
        final ListView list = list(controller.get(), 0);
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 4);

        // Created after the first scan, so only a refresh can list it: 4 tracks, 5 rows.
        new File(folder, "delta.wav").createNewFile();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page(controller.get(), 0).getView().findViewById(R.id.swipeContainer);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 5);

        // Destroying the screen stores the offline list as a JSON array of paths under
        // LIST_SONG_OFFLINE.
        controller.pause().stop().destroy();
        TestHost.waitUntil(() -> Utils.getString(RuntimeEnvironment.getApplication(), Constants.LIST_SONG_OFFLINE, null) != null);
        // Deleted before reopening; the reopened list is expected to show the three remaining
        // tracks, 4 rows.
        new File(folder, "delta.wav").delete();

        MusicManager again = openMusic().get();
        final ListView cached = list(again, 0);
        TestHost.waitUntil(() -> cached.getAdapter().getCount() == 4);
        // A list loaded from the cache marks the path label with this suffix.
        assertTrue(((TextView) page(again, 0).getView().findViewById(R.id.tv_path)).getText().toString()
                .endsWith("(cached : pull to refresh)"));
    }

    @Test
    public void aRowReopenedFromTheCacheAfterADeletionPlaysItsOwnFile() throws Exception {
        TestHost.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MusicManager> controller = openMusic();
        final ListView list = list(controller.get(), 0);
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 4);
        controller.pause().stop().destroy();
        TestHost.waitUntil(() -> Utils.getString(RuntimeEnvironment.getApplication(), Constants.LIST_SONG_OFFLINE, null) != null);
        List<String> paths = new Gson().fromJson(Utils.getString(RuntimeEnvironment.getApplication(),
                Constants.LIST_SONG_OFFLINE, null), new TypeToken<List<String>>() {
        }.getType());
        // Deletes the second cached path, so the reopened list shows two tracks and the third path
        // moves up to row 2.
        new File(paths.get(1)).delete();
        // As on a device, a deleted file cannot be played.
        DataSource deleted = DataSource.toDataSource(paths.get(1));
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(deleted)
                ? null : new ShadowMediaPlayer.MediaInfo(180000, 0));

        MusicManager again = openMusic().get();
        final ListView cached = list(again, 0);
        TestHost.waitUntil(() -> cached.getAdapter().getCount() == 3);
        // Tapping row 2 must play the file that row shows, paths.get(2), with no error toast.
        cached.performItemClick(null, 2, cached.getAdapter().getItemId(2));
        TestHost.advance(0);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(paths.get(2), again.mMediaPlayer.getListSongs().get(again.mMediaPlayer.getCurrentIndex()));
        assertTrue(again.mMediaPlayer.isPlaying());
        assertEquals(2, cached.getCheckedItemPosition());
    }

    @Test
    public void theFolderIsReadOnceStorageIsAllowed() throws Exception {
        // Without a grant, opening the screen asks for storage read access.
        MusicManager music = openMusic().get();
        TestHost.advance(0);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(music).getLastRequestedPermission().requestedPermissions[0]);
        final ListView list = list(music, 0);
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE};

        // A denial leaves only the leading row.
        music.onRequestPermissionsResult(11, asked, new int[]{PackageManager.PERMISSION_DENIED});
        TestHost.advance(0);
        assertEquals(1, list.getAdapter().getCount());

        // The grant must exist before the result is reported so the scan that follows can read the
        // folder.
        TestHost.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        music.onRequestPermissionsResult(11, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 4);
    }

    @Test
    public void theFolderChooserPicksTheFolderToScan() throws Exception {
        MusicManager music = openWithTracks(3);
        page(music, 0).getView().findViewById(R.id.btn_open_folder).performClick();
        // Runs the pending transaction so the chooser fragment is attached before the loop looks
        // for it.
        music.getFragmentManager().executePendingTransactions();
        DirectoryChooserFragment chooser = null;
        for (Fragment fragment : music.getFragmentManager().getFragments()) {
            if (fragment instanceof DirectoryChooserFragment) {
                chooser = (DirectoryChooserFragment) fragment;
            }
        }
        assertNotNull(chooser);

        // Picking sub rescans only that folder, which leaves gamma.ogg alone.
        chooser.getDirectoryChooserListener().onSelectDirectory(new File(folder, "sub").getPath());
        final ListView list = list(music, 0);
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("gamma.ogg"), titles(list));
    }

    @Test
    public void theHeaderFollowsTheScrollAndBackLeavesTheScreen() throws Exception {
        MusicManager music = openWithTracks(3);
        // The activity is the list's scroll callback, read from the mCallbacks field.
        assertSame(music, ReflectionHelpers.getField(list(music, 0), "mCallbacks"));

        // UP slides the header up by the toolbar's full height; 1000 ms of fake time lets the
        // animation finish, and DOWN brings it back to 0.
        music.onUpOrCancelMotionEvent(ScrollState.UP);
        TestHost.advance(1000);
        assertEquals(-music.mToolbarView.getHeight(), music.mHeaderView.getTranslationY(), 0.1);
        // A non-zero height keeps the first check from passing on an unlaid-out toolbar.
        assertNotEquals(0, music.mToolbarView.getHeight());
        music.onUpOrCancelMotionEvent(ScrollState.DOWN);
        TestHost.advance(1000);
        assertEquals(0, music.mHeaderView.getTranslationY(), 0.1);

        music.onBackPressed();
        assertTrue(music.isFinishing());
    }
}
