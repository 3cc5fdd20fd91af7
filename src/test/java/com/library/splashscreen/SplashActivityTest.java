/*
 * Robolectric tests of SplashActivity, started with the package name and a countdown in
 * milliseconds. The splash must show that app's icon and a moving dot, and finish when its timer
 * runs out. It must post OnSplashFinish on the default EventBus exactly once, also after a
 * recreation or a late close broadcast. A close broadcast with 0 closes at once, and one with a
 * time restarts the timer. Finishes counts those events and is registered in setUp and
 * unregistered in tearDown, so counts do not carry over between tests.
 */
package com.library.splashscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Finishes finishes = new Finishes();
    private final Drawable icon = new ColorDrawable(Color.YELLOW);

    public static class Finishes {
        int count;

        @Subscribe
        public void onSplashFinish(OnSplashFinish event) {
            count++;
        }
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(finishes);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(finishes);
    }

    private ActivityController<SplashActivity> splash(long milliseconds) {
        // The host's part: the installed app's icon, as the package manager hands it out.
        shadowOf(context.getPackageManager()).setApplicationIcon(context.getPackageName(), icon);
        Intent intent = new Intent(context, SplashActivity.class)
                .putExtra("packagename", context.getPackageName())
                .putExtra("CountDownTimer", milliseconds);
        // setup() drives the activity through create, start and resume, so its timer is already
        // running on return.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    private SplashActivity start(long milliseconds) {
        return splash(milliseconds).get();
    }

    private static void advance(long milliseconds) {
        // idleFor moves the main looper's clock forward and runs every post that comes due, such
        // as dot steps and the splash timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    private void close(long milliseconds) {
        context.sendBroadcast(new Intent("com.mirabex.adsmanager.close").putExtra("CountDownTimer", milliseconds));
        // Idling with zero runs the delivery of the broadcast, which the main looper holds until
        // it is idled.
        advance(0);
    }

    @Test
    public void itShowsTheAppIconAndRunningDotsThenClosesOnItsTimerOnce() {
        SplashActivity splash = start(3000);
        assertSame(icon, ((ImageView) splash.findViewById(com.library.adsmanager.R.id.imageView)).getDrawable());
        DottedProgressBar dots = (DottedProgressBar) splash.findViewById(com.library.adsmanager.R.id.progressBar);
        int dot = dots.activeDot;
        // 400 ms covers at least one 300 ms dot step, so the active dot must have changed.
        advance(400);
        assertNotEquals(dot, dots.activeDot);

        // At 2400 ms the 3000 ms timer has not yet run out; at 3400 ms it has.
        advance(2000);
        assertFalse(splash.isFinishing());
        advance(1000);
        assertTrue(splash.isFinishing());
        // A close broadcast after the timer has already closed the splash must not post a second
        // event.
        close(0);
        assertEquals(1, finishes.count);
    }

    @Test
    public void aSplashRecreatedOnRotationClosesOnce() {
        // The recreated instance replaces the first one, and the first and second together must
        // post only one event.
        splash(3000).recreate();
        advance(3000);
        close(0);
        assertEquals(1, finishes.count);
    }

    @Test
    public void theCloseBroadcastClosesAtOnceWithZero() {
        SplashActivity splash = start(15000);
        close(0);
        assertTrue(splash.isFinishing());
        assertEquals(1, finishes.count);
    }

    @Test
    public void theCloseBroadcastWithATimeRestartsTheTimer() {
        SplashActivity splash = start(3000);
        advance(2000);
        // At 2000 ms the timer restarts for 5000 ms: at 6000 ms the splash is still open although
        // the first deadline has passed, and at 7500 ms it is finishing.
        close(5000);
        advance(4000);
        assertFalse(splash.isFinishing());
        advance(1500);
        assertTrue(splash.isFinishing());
        assertEquals(1, finishes.count);
    }
}
