/*
 * Checks rules on the strobe side: the camera lifecycle in FlashManager, the clamping, interval
 * and beat trigger of VolumeHighLightBar, and the background cycle order in BackgroundManager.
 * Singletons are reset before each test. The camera is read from FlashManager's private static
 * camera field by reflection, so null means no camera is open. The class runs with the
 * TestHost.CameraWithFreshParameters shadow.
 */
package vn.mirabex.nightclubstrobelight;

import android.content.Context;
import android.hardware.Camera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.mirabex.nightclubstrobelight.background.BackgroundManager;
import vn.mirabex.nightclubstrobelight.background.BackgroundManager.BackgroundType;
import vn.mirabex.nightclubstrobelight.volumebar.VolumeHighLightBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.CameraWithFreshParameters.class)
public class StrobeRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestHost.resetSingletons();
    }

    private static Camera camera() {
        return ReflectionHelpers.getStaticField(FlashManager.class, "camera");
    }

    @Test
    public void flashManagerOpensNothingUntilAvailableAndReopensAfterRelease() {
        FlashManager flash = FlashManager.getInstance();
        // Before setAvailable(true), neither turning on nor turning off opens a camera.
        flash.turnOnFlash();
        flash.turnOffFlash(true);
        assertNull(camera());

        // Becoming available opens the camera at once, and turning on starts the preview with
        // flash mode on.
        flash.setAvailable(true);
        Camera opened = camera();
        assertNotNull(opened);
        flash.turnOnFlash();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera().getParameters().getFlashMode());
        assertTrue(shadowOf(opened).isPreviewing());

        // Turning off with true releases the camera and clears the field; after 300 ms of fake
        // time, no delayed turn-on has reopened it.
        flash.turnOffFlash(true);
        assertNull(camera());
        assertTrue(shadowOf(opened).isReleased());
        TestHost.advance(300);
        assertNull("the pending re-on was dropped with the camera", camera());

        // The next turn-on opens a new camera with the flash on.
        flash.turnOnFlash();
        assertNotNull(camera());
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera().getParameters().getFlashMode());

        Camera lit = camera();
        // Becoming unavailable turns the flash off and releases the camera, and turn-on requests
        // after that open nothing.
        flash.setAvailable(false);
        assertNull("turned off and closed", camera());
        assertTrue(shadowOf(lit).isReleased());
        flash.turnOnFlash();
        assertNull(camera());
    }

    @Test
    public void volumeBarClampsItsProgressAndTriggersAtTheThumb() {
        final List<String> events = new ArrayList<>();
        VolumeHighLightBar bar = new VolumeHighLightBar(context);
        bar.setValueListener(new VolumeHighLightBar.ValueEventListener() {
            @Override
            public void valueChanged(int value) {
                events.add("value " + value);
            }

            @Override
            public void triggered() {
                events.add("beat");
            }
        });

        // Progress is clamped to 0..100. The interval is 2000 ms at 100 and 1000 ms at 50.
        bar.setProgress(150);
        assertEquals(100, bar.getProgress());
        assertEquals(2000, bar.getIntervalByProgress());
        bar.setProgress(-5);
        assertEquals(0, bar.getProgress());
        bar.setProgress(50);
        assertEquals(1000, bar.getIntervalByProgress());
        // valueChanged fires once per set, always with the clamped value.
        assertEquals(Arrays.asList("value 100", "value 0", "value 50"), events);

        events.clear();
        // With progress 50, 49.9 does not trigger, while 50 and 500 each trigger one beat, so a
        // sound value at or above the thumb triggers.
        bar.updateSoundValue(49.9f);
        bar.updateSoundValue(50);
        bar.updateSoundValue(500);
        assertEquals(Arrays.asList("beat", "beat"), events);
    }

    @Test
    public void backgroundsWrapAroundInBothDirections() {
        BackgroundManager manager = new BackgroundManager(context);
        // A new manager starts on SpaceShip, and previous from there wraps to the last type,
        // Winding.
        assertEquals(BackgroundType.SpaceShip, manager.currentBackground.backgroundType);

        manager.previousBackground();
        assertEquals(BackgroundType.Winding, manager.currentBackground.backgroundType);
        List<BackgroundType> seen = new ArrayList<>();
        // Five steps forward visit all five types in order and end back on Winding.
        for (int i = 0; i < 5; i++) {
            manager.nextBackground();
            seen.add(manager.currentBackground.backgroundType);
        }
        assertEquals(Arrays.asList(BackgroundType.SpaceShip, BackgroundType.ApproachingCircles,
                BackgroundType.Zoom, BackgroundType.Highway, BackgroundType.Winding), seen);

        BackgroundManager.BackgroundType shown = manager.currentBackground.backgroundType;
        // Setting the type already shown returns the same background object.
        assertSame(manager.currentBackground, manager.setBackgroundType(shown));
    }
}
