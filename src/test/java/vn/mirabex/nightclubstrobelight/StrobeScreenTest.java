/*
 * Robolectric tests that drive the strobe screen, MainActivity, through its buttons, its volume
 * bar and the main looper's clock. TestHost supplies a camera shadow and a microphone whose level
 * each test sets. Results are read back from the views, and by reflection from FlashManager's
 * static camera and RecorderManager's recorder. FlashManager, RecorderManager and
 * MediaPlayerSingleton keep process-wide singletons, so each test first resets them.
 */
package vn.mirabex.nightclubstrobelight;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;

import vn.mirabex.nightclubstrobelight.background.ApproachingCirclesBackground;
import vn.mirabex.nightclubstrobelight.background.BackgroundManager.BackgroundType;
import vn.mirabex.nightclubstrobelight.background.WindingBackground;
import vn.mirabex.nightclubstrobelight.volumebar.VolumeHighLightBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestHost.CameraWithFreshParameters.class, TestHost.Microphone.class})
public class StrobeScreenTest {

    @Before
    public void setUp() {
        // Without this reset, a camera or recorder opened by an earlier test would still be in
        // place.
        TestHost.resetSingletons();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String flashMode() {
        // This is null until FlashManager opens a camera, for example when the permission is
        // refused, so flashMode() then returns null. The shadow returns a copy of the camera's
        // parameters on each call, so the mode read here is the one last stored on the camera, not
        // one only set on a Parameters object.
        Camera camera = ReflectionHelpers.getStaticField(FlashManager.class, "camera");
        return camera == null ? null : camera.getParameters().getFlashMode();
    }

    /** Robolectric's camera lists no torch mode, so FlashManager lights it with FLASH_MODE_ON. */
    private static final String LIT = Camera.Parameters.FLASH_MODE_ON;

    private static int backgroundColour(MainActivity activity) {
        // This assumes the flashing view of every background is drawn with a plain ColorDrawable.
        return ((ColorDrawable) activity.backgroundManager.currentBackground.findViewById(R.id.background)
                .getBackground()).getColor();
    }

    @Test
    public void theFlashButtonTurnsTheTorchOnAndOff() {
        TestHost.grant(Manifest.permission.CAMERA);
        MainActivity activity = start();

        // From the starting state, one click gives FLASH, as the next test checks, and a second
        // click gives TORCH.
        activity.flashButton.performClick();
        activity.flashButton.performClick();
        assertEquals(FlashButton.FlashState.TORCH, activity.flashButton.getState());
        assertEquals(LIT, flashMode());

        // A third click turns the light off.
        activity.flashButton.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
    }

    @Test
    public void aTimerBeatBlinksTheFlashInFlashMode() {
        TestHost.grant(Manifest.permission.CAMERA);
        MainActivity activity = start();
        activity.flashButton.performClick();
        assertEquals(FlashButton.FlashState.FLASH, activity.flashButton.getState());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());

        // Advancing by exactly one beat interval, which comes from the bar's progress, lets the
        // first beat fire and light the flash.
        TestHost.advance(activity.volumeBar.getIntervalByProgress());
        assertEquals(LIT, flashMode());
        // The blink is over within 100 ms.
        TestHost.advance(100);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
    }

    @Test
    public void beatsChangeTheBackgroundColourOnlyWithDiscoOn() {
        MainActivity activity = start();
        int resting = backgroundColour(activity);
        long interval = activity.volumeBar.getIntervalByProgress();

        // With disco off, a timer beat leaves the colour as it is.
        TestHost.advance(interval);
        assertEquals(resting, backgroundColour(activity));

        activity.discoButton.performClick();
        assertEquals(DiscoButton.DiscoState.ON, activity.discoButton.getState());
        TestHost.advance(interval);
        assertNotEquals(resting, backgroundColour(activity));
    }

    @Test
    public void nextAndPreviousReplaceTheShownBackground() {
        MainActivity activity = start();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.background_container);

        // The container holds one child after each click, so the shown background is replaced
        // rather than stacked.
        activity.findViewById(R.id.btn_next_background).performClick();
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof ApproachingCirclesBackground);

        // The first click returns to the starting background, and the second goes one step further
        // back, to WindingBackground.
        activity.findViewById(R.id.btn_previous_background).performClick();
        activity.findViewById(R.id.btn_previous_background).performClick();
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof WindingBackground);
    }

    @Test
    public void inSoundModeTheMicrophoneLevelGivesTheBeat() throws Exception {
        TestHost.grant(Manifest.permission.RECORD_AUDIO);
        final MainActivity activity = start();
        activity.discoButton.performClick();
        int resting = backgroundColour(activity);

        activity.soundButton.performClick();
        // The recorder is set up off the main thread and handed back to the main looper, so the
        // test polls until the field is set.
        TestHost.waitUntil(() -> ReflectionHelpers.getField(activity.recorderManager, "mRecorder") != null);
        // 32767 * 40 / 100 = 13106, which is below the level that the bar's thumb stands for. Two
        // whole intervals pass without a beat, which also shows the timer gives no beat in sound
        // mode.
        TestHost.Microphone.amplitude = 32767 * 40 / 100;
        TestHost.advance(2 * activity.volumeBar.getIntervalByProgress());
        assertEquals("below the thumb, and no timer", resting, backgroundColour(activity));

        // 32767 * 60 / 100 = 19660, above the thumb. The level is polled often enough that one
        // beat lands within 60 ms.
        TestHost.Microphone.amplitude = 32767 * 60 / 100;
        TestHost.advance(60);
        assertNotEquals(resting, backgroundColour(activity));
    }

    @Test
    public void theMicrophoneIsReadOnlyOnceStartedAndReleasedWhenItsStopFails() throws Exception {
        TestHost.grant(Manifest.permission.RECORD_AUDIO);
        // The latch holds prepare() on the recorder's thread. The 100 ms advanced meanwhile would
        // run any level poll, and the shadow's getMaxAmplitude throws before start(). The test
        // therefore fails if the level is read that early.
        TestHost.Microphone.holdPrepare = new CountDownLatch(1);
        MainActivity activity = start();
        activity.soundButton.performClick();
        TestHost.waitUntil(() -> TestHost.Microphone.preparing);
        TestHost.advance(100);
        TestHost.Microphone.holdPrepare.countDown();
        TestHost.waitUntil(() -> ReflectionHelpers.getField(activity.recorderManager, "mRecorder") != null);
        MediaRecorder recorder = ReflectionHelpers.getField(activity.recorderManager, "mRecorder");

        // The next stop() throws, and the second click, which turns sound off, must still leave
        // the recorder released.
        TestHost.Microphone.failNextStop = true;
        activity.soundButton.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) Shadow.extract(recorder)).getState());
    }

    @Test
    public void theZoomBackdropIsBlackForADiscoBeatThenWhiteAgain() {
        MainActivity activity = start();
        // The third background in order, two clicks from the start, rests on white when disco is
        // on.
        activity.findViewById(R.id.btn_next_background).performClick();
        activity.findViewById(R.id.btn_next_background).performClick();
        activity.discoButton.performClick();
        assertEquals(Color.WHITE, backgroundColour(activity));

        // A beat turns the backdrop black, and it is white again within 100 ms.
        activity.beat();
        assertEquals(Color.BLACK, backgroundColour(activity));
        TestHost.advance(100);
        assertEquals(Color.WHITE, backgroundColour(activity));
    }

    @Test
    public void aTapOnTheBarMovesTheThumbToWhereItLands() {
        VolumeHighLightBar bar = start().volumeBar;
        float quarter = bar.getWidth() / 4f;
        // The touch lands a quarter of the way across the bar, at y = 5. Progress 25 fits a 0 to
        // 100 range spread over the full width.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, quarter, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, quarter, 5, 0));
        assertEquals(25, bar.getProgress());
    }

    @Test
    public void theScreenStateIsRestoredOnTheNextOpen() {
        TestHost.grant(Manifest.permission.RECORD_AUDIO);
        // The microphone permission is granted so that the sound button can switch on.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity first = controller.get();
        first.flashButton.performClick();
        first.flashButton.performClick();
        first.discoButton.performClick();
        first.findViewById(R.id.btn_next_background).performClick();
        first.volumeBar.setProgress(30);
        first.soundButton.performClick();
        // The full teardown gives the first instance its pause, stop and destroy. The second
        // activity is a new one, not rebuilt from a saved bundle, so every value checked below
        // must come from storage that outlives the first.
        controller.pause().stop().destroy();

        MainActivity second = start();
        assertEquals(FlashButton.FlashState.TORCH, second.flashButton.getState());
        assertEquals(DiscoButton.DiscoState.ON, second.discoButton.getState());
        assertEquals(BackgroundType.ApproachingCircles, second.backgroundManager.currentBackground.backgroundType);
        assertEquals(30, second.volumeBar.getProgress());
        assertTrue(second.soundButton.isChecked());
    }

    @Test
    public void aRefusedCameraLeavesTheRestOfTheScreenWorking() {
        MainActivity activity = start();
        // With no camera permission granted, the activity asks for it on start.
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1 is the one the activity checks for this answer.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});

        activity.flashButton.performClick();
        activity.discoButton.performClick();
        int resting = backgroundColour(activity);
        // A timer beat still recolours the background without a camera.
        TestHost.advance(activity.volumeBar.getIntervalByProgress());
        assertNotEquals(resting, backgroundColour(activity));

        activity.flashButton.performClick();
        // The button still cycles to TORCH, but no camera was ever opened, so there is no flash
        // mode to read.
        assertEquals(FlashButton.FlashState.TORCH, activity.flashButton.getState());
        assertNull(flashMode());
    }
}
