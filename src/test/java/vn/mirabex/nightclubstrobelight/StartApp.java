/*
 * Runs as a single Robolectric test method so the app can be started and looked at without a
 * device. It uses native graphics so that each drawn screen holds real pixels. Fake time is
 * advanced one second before each capture so that the screens finish drawing. The optional online
 * part polls the main looper with short real sleeps, because network replies come from other
 * threads.
 */
package vn.mirabex.nightclubstrobelight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import vn.mirabex.nightclubstrobelight.soundcloud.Track;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the README's start command. Starts the app under Robolectric from the launcher
 * activity of its manifest, opens the music screen with its Music button, and saves a PNG of each
 * screen under target/screens/, printing where. With -Dsoundcloud.api.url set it also opens the
 * online page, prints the tracks listed and, with -Dsearch=TEXT, those that the search finds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher activity is looked up in the manifest and loaded by class name, not named
        // in code.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        TestHost.advance(1000);
        save(main, "main.png");

        main.findViewById(R.id.btn_music).performClick();
        Intent music = shadowOf(main).getNextStartedActivity();
        Activity musicManager = Robolectric.buildActivity(MusicManager.class, music).setup().get();
        TestHost.advance(1000);
        save(musicManager, "music.png");

        if (System.getProperty("soundcloud.api.url") != null) {
            musicManager.findViewById(R.id.tab_online).performClick();
            ListView list = (ListView) musicManager.getFragmentManager().findFragmentByTag("page1")
                    .getView().findViewById(R.id.track_list_view);
            printTracks("Online tracks", list);
            save(musicManager, "music-online.png");
            String search = System.getProperty("search");
            if (search != null) {
                // The first track before searching is kept so the loop can tell when the list has
                // been replaced.
                Object firstBefore = list.getAdapter().getCount() > 1 ? list.getAdapter().getItem(1) : null;
                ((SearchView) musicManager.findViewById(R.id.search_view)).setQuery(search, true);
                // Polls up to 200 times, about 10 seconds of sleep, until row 1 holds a different
                // object; after that it prints whatever is shown.
                for (int i = 0; i < 200 && list.getAdapter().getCount() > 1
                        && list.getAdapter().getItem(1) == firstBefore; i++) {
                    idle();
                }
                printTracks("Found by search '" + search + "'", list);
                save(musicManager, "music-search.png");
            }
        }
    }

    private static void printTracks(String heading, ListView list) throws InterruptedException {
        // Waits up to 200 rounds for at least one track row past the leading row, then idles once
        // more so queued updates land.
        for (int i = 0; i < 200 && list.getAdapter().getCount() <= 1; i++) {
            idle();
        }
        idle();
        System.out.println(heading + ":");
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + ((Track) list.getAdapter().getItem(i)).getTitle());
        }
    }

    private static void idle() throws InterruptedException {
        // Runs the tasks queued on the main looper, then sleeps so that background threads can
        // post more.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    private static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, and the whole window is drawn into
        // it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", name);
        // target/screens is relative to the working directory and is created if missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file.getAbsolutePath());
    }
}
