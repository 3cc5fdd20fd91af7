/*
 * Drives the device's camera flash through the android.hardware.Camera API, as a singleton created
 * on first request. Nothing happens until setAvailable(true) opens the camera, prepares an on and
 * an off parameter set, and creates the Handler used for delayed steps. Every flash action goes
 * through the synchronized setFlashMode, which records the mode and applies it, opening the camera
 * again if it was released. Any failure while applying the mode releases the camera, so the next
 * call tries to open it again.
 */
package vn.mirabex.nightclubstrobelight;

import android.hardware.Camera;
import android.os.Handler;

import java.util.List;

import javax.inject.Singleton;

@Singleton
public class FlashManager {

    private static FlashManager sInstance;
    private static final String TAG = FlashManager.class.getSimpleName();
    private boolean available = false;
    private boolean startPreview = false;
    private boolean initOk;
    /**
     * Built on each camera open: paramsOff turns the flash off, and paramsOn uses torch or on
     * mode, whichever the camera supports.
     */
    private Camera.Parameters paramsOn, paramsOff;
    private static Camera camera;
    private Handler handlerFlash;

    private final static int ON = 1;
    private final static int OFF = 0;
    /**
     * Last mode requested, ON or OFF; runnableFlash applies it to the camera.
     */
    private int modeFlash;

    private Runnable turnOffFlash;
    private Runnable turnOnFlash;

    private FlashManager() {
        init();
    }

    static synchronized FlashManager getInstance() {
        if (sInstance == null) {
            sInstance = new FlashManager();
        }
        return sInstance;
    }

    /**
     * available starts false, so the constructor's call does nothing; the real setup happens when
     * setAvailable(true) calls this again.
     */
    private void init() {
        if (available) {
            getCamera();

            turnOffFlash = new Runnable() {
                @Override
                public void run() {
                    setFlashMode(OFF, false);
                }
            };

            turnOnFlash = new Runnable() {
                @Override
                public void run() {
                    setFlashMode(ON, false);
                }
            };

            handlerFlash = new Handler();
        }
    }

    /**
     * Re-runs init only when the value changes. Turning availability off closes an open camera,
     * which puts its flash out, and the guards below stop any further use.
     */
    public void setAvailable(boolean available) {
        if (this.available != available) {
            if (!available) {
                release();
            }
            this.available = available;
            init();
        }
    }

    /**
     * Releases any open camera first, then opens a new one; initOk records whether opening it and
     * reading its parameters succeeded.
     */
    private void getCamera() {
        release();

        try {
            camera = Camera.open();

            paramsOff = camera.getParameters();
            paramsOff.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

            // Read a second time so the on set and the off set each keep their own flash mode.
            paramsOn = camera.getParameters();
            List<String> flashModes = paramsOn.getSupportedFlashModes();

            // Torch is preferred, then on. If the supported list is null, torch is set anyway; if
            // the list has neither mode, the camera's default stays.
            if (flashModes != null) {
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    paramsOn.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    paramsOn.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                }
            } else
                paramsOn.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

            initOk = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            initOk = false;
        }
    }

    /**
     * Turns the flash on now, and the handler applies ON once more 200 ms later.
     */
    void turnOnFlash() {
        if (!available)
            return;

        setFlashMode(ON, false);
        handlerFlash.postDelayed(turnOnFlash, 200);
    }

    void turnOffFlash(boolean release) {
        if (!available)
            return;

        setFlashMode(OFF, release);
    }

    /**
     * Applies modeFlash to the camera. When mode is OFF and release is set, the camera is also
     * closed once the flash is off.
     */
    private void runnableFlash(boolean release) {
        if (!available)
            return;

        try {
            // A camera closed by release() or never opened, as when another app held it, is
            // opened again here.
            if (camera == null) {
                getCamera();
                if (!initOk) {
                    release();
                    return;
                }
            }

            if (modeFlash == OFF) {
                camera.setParameters(paramsOff);
                if (release) {
                    try {
                        camera.setPreviewCallback(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        release();
                    }
                }
            } else {
                camera.setParameters(paramsOn);
                // The preview starts once per open camera; release clears the flag, so the next
                // open starts it again.
                if (!startPreview) {
                    startPreview = true;
                    camera.startPreview();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }

    private synchronized void setFlashMode(int mode, boolean release) {
        modeFlash = mode;
        runnableFlash(release);
    }

    /**
     * When a camera was open, closing it also cancels any pending on or off steps queued on the
     * handler.
     */
    private void release() {
        startPreview = false;
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                camera = null;
            }
            handlerFlash.removeCallbacksAndMessages(null);
        }
    }

    /**
     * One strobe pulse: the flash goes on now and off 75 ms later through the handler.
     */
    void blink() {
        setFlashMode(ON, false);
        handlerFlash.postDelayed(turnOffFlash, 75);
    }
}
