/*
 * Checks the index rules and error reporting of MediaPlayerSingleton, and the file selection of
 * AudioFileFilter, without opening any screen. Each test starts from a reset singleton holding
 * three paths and one-second fake media. Two Errors listeners are attached, one through
 * addListener and one through addClientListener, and each logs its own name to the shared errors
 * list on onError. The order of logged names therefore shows that both were told and which was
 * told first.
 */
package vn.mirabex.nightclubstrobelight;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vn.mirabex.nightclubstrobelight.media.AudioFileFilter;
import vn.mirabex.nightclubstrobelight.media.MediaPlayerSingleton;
import vn.mirabex.nightclubstrobelight.media.OnListener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicRulesTest {
    @Rule
    public TemporaryFolder temporary = new TemporaryFolder();

    private MediaPlayerSingleton player;
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() {
        TestHost.resetSingletons();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        player = MediaPlayerSingleton.getInstance();
        player.addListener(new Errors("screen"));
        player.addClientListener(new Errors("page"));
        player.setListSongs(Arrays.asList("/music/a.mp3", "/music/b.mp3", "/music/c.mp3"), true);
    }

    /**
     * Logs its name on onError and ignores every other callback.
     */
    private class Errors implements OnListener {
        private final String name;

        Errors(String name) {
            this.name = name;
        }

        @Override
        public void onError() {
            errors.add(name);
        }

        @Override
        public void toPosition(int pos) {
        }

        @Override
        public void onSeekCompletion() {
        }

        @Override
        public void onPrepare() {
        }

        @Override
        public void onCompletion() {
        }
    }

    @Test
    public void nextWaitsForAutoPlayAndBothDirectionsWrap() {
        // With auto-play off, next() leaves the index at -1, where it stands before any track is
        // chosen.
        player.next();
        assertEquals(-1, player.getCurrentIndex());

        player.setAutoPlayNext(true);
        player.next();
        assertEquals(0, player.getCurrentIndex());
        // previous() from 0 wraps to the last of three paths, index 2, and next() from there wraps
        // back to 0.
        player.previous();
        assertEquals(2, player.getCurrentIndex());
        player.next();
        assertEquals(0, player.getCurrentIndex());
    }

    @Test
    public void playAtOutOfRangeKeepsTheIndexAndReportsAnError() {
        // An index past the end is stored as given, and each listener gets one onError, the
        // screen's listener first.
        player.playAt(5);
        assertEquals(5, player.getCurrentIndex());
        assertEquals(Arrays.asList("screen", "page"), errors);

        player.setAutoPlayNext(true);
        player.playAt(-1);
        assertEquals("-1 plays the next one, wrapping", 0, player.getCurrentIndex());
    }

    @Test
    public void playerErrorsGoSilentOnceTheyReachTheListSizeUntilAPrepare() {
        // Three errors on a three-song list: only the first two are reported, four names in all,
        // and the third is silent.
        for (int i = 0; i < 3; i++) {
            shadowOf(player).invokeErrorListener(1, 0);
        }
        assertEquals(Arrays.asList("screen", "page", "screen", "page"), errors);

        // Playing a track and letting it prepare resets the count, so the next error is reported
        // again.
        player.playAt(1);
        TestHost.advance(0);
        errors.clear();
        shadowOf(player).invokeErrorListener(1, 0);
        assertEquals(Arrays.asList("screen", "page"), errors);
    }

    @Test
    public void audioFileFilterCollectsAudioByExtensionAndSubfoldersOnlyWhenAsked() throws Exception {
        File folder = temporary.newFolder("music");
        new File(folder, "sub/deeper").mkdirs();
        // Mixed-case extensions are included in the set; c.txt and f.jpg are not audio and must be
        // left out.
        for (String name : new String[]{"A.MP3", "b.Flac", "c.txt", "sub/d.ogg", "sub/deeper/e.wav", "sub/f.jpg"}) {
            new File(folder, name).createNewFile();
        }

        AudioFileFilter deep = new AudioFileFilter(true);
        // The array that listFiles returns is ignored; the filter gathers matches into its own
        // list while accepting, descending into sub and sub/deeper when built with true.
        folder.listFiles(deep);
        assertEquals(new HashSet<>(Arrays.asList("A.MP3", "b.Flac", "d.ogg", "e.wav")), names(deep.getListFile()));

        AudioFileFilter flat = new AudioFileFilter(false);
        folder.listFiles(flat);
        // Without subfolders only the two top-level audio files are kept.
        assertEquals(new HashSet<>(Arrays.asList("A.MP3", "b.Flac")), names(flat.getListFile()));
    }

    private static Set<String> names(List<File> files) {
        // Only names are compared, in a set, because the order in which files are listed is not
        // fixed.
        Set<String> names = new HashSet<>();
        for (File file : files) {
            names.add(file.getName());
        }
        return names;
    }
}
