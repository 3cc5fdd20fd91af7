package vn.mirabex.nightclubstrobelight;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import vn.mirabex.nightclubstrobelight.media.MediaPlayerSingleton;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's part of the tests: devices that Robolectric leaves out, permissions and waiting. */
public class TestHost {

    /** A real camera hands out a new Parameters object on each getParameters(); Robolectric's one shares it. */
    @Implements(Camera.class)
    public static class CameraWithFreshParameters extends ShadowCamera {
        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters shared = super.getParameters();
            Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                    ReflectionHelpers.ClassParameter.from(Camera.class, null));
            copy.unflatten(shared.flatten());
            return copy;
        }
    }

    /**
     * The microphone: getMaxAmplitude reports the level that a test sets and, as a device's does,
     * throws before start(). A test can hold prepare() and fail the next stop().
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        public static volatile int amplitude;
        public static volatile CountDownLatch holdPrepare;
        public static volatile boolean preparing;
        public static volatile boolean failNextStop;

        @Implementation
        protected int getMaxAmplitude() {
            if (getState() != STATE_RECORDING) {
                throw new IllegalStateException("not recording");
            }
            return amplitude;
        }

        @Implementation
        protected void prepare() {
            super.prepare();
            preparing = true;
            try {
                if (holdPrepare != null) {
                    holdPrepare.await();
                }
            } catch (InterruptedException ignored) {
            }
        }

        @Implementation
        protected void stop() {
            super.stop();
            if (failNextStop) {
                failNextStop = false;
                throw new RuntimeException("stop failed: no audio yet");
            }
        }
    }

    /** The app's process-wide singletons outlive a test under Robolectric; each test starts anew. */
    public static void resetSingletons() {
        ReflectionHelpers.setStaticField(FlashManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(FlashManager.class, "camera", null);
        ReflectionHelpers.setStaticField(RecorderManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(MediaPlayerSingleton.class, "sInstance", null);
        Microphone.amplitude = 0;
        Microphone.holdPrepare = null;
        Microphone.preparing = false;
        Microphone.failNextStop = false;
    }

    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    public static void advance(long milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    /** Runs the main looper until the condition holds, for work that other threads hand back to it. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.call());
    }
}
