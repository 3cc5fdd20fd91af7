package vn.mirabex.nightclubstrobelight;

import android.media.MediaRecorder;
import android.os.Handler;

/**
 * Singleton that runs a MediaRecorder writing to /dev/null. The audio is thrown away and only
 * getMaxAmplitude is read.
 */
class RecorderManager implements Runnable {
    private static final String TAG = RecorderManager.class.getSimpleName();
    private static RecorderManager sInstance;
    private MediaRecorder mRecorder;
    private Thread thread;
    private Runnable runnable;
    private Handler handler;
    static synchronized RecorderManager getInstance(){
        if (sInstance == null) {
            sInstance = new RecorderManager();
        }
        return sInstance;
    }
    private RecorderManager(){}

    @Override
    public void run() {
        if (mRecorder == null) {
            try {
                mRecorder = new MediaRecorder();
                mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mRecorder.setOutputFile("/dev/null");
                mRecorder.prepare();
                mRecorder.start();
            } catch (Exception e) {
                // Any setup failure tears everything down, leaving mRecorder null so amplitude
                // reads return 0.
                stopRecorder();
            }
        }
    }

    void startRecorder(){
        // Restarting also removes the amplitude callbacks, so listeners must be added again
        // afterwards.
        if (thread != null) {
            stopRecorder();
        }
        thread = new Thread(this);
        thread.start();
    }

    void stopRecorder() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
                mRecorder.reset();
                mRecorder.release();
            } catch (Exception e) {
            }
            mRecorder = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        runnable = null;
        if (thread != null) {
            try {
                thread.interrupt();
                thread = null;
            } catch (Exception ignored){

            }
        }
    }

    /**
     * getMaxAmplitude reports the peak since its previous call, so each poll sees the loudest
     * sample in the last interval.
     */
    private float getAmplitude() {
        if (mRecorder != null)
            return  (mRecorder.getMaxAmplitude());
        else
            return 0;

    }

    /**This interface uses for callback amplitude
     * when call {@link #addListenerAmplitude(IAmplitudeListener, int)}
     */
    interface IAmplitudeListener {

        void onAmplitude(float amplitude);

    }
    /**
     * this method use for making a callback amplitude with delay time in millisecond
     *
     * {@link IAmplitudeListener} result for call back
     * @param timeDelayCallback the delay time in millisecond between 2 callbacks
     */
    void addListenerAmplitude(final IAmplitudeListener listener, final int timeDelayCallback) {
        // new Handler() binds to the calling thread's Looper, so call this from a thread that has
        // one.
        if (handler == null) {
            handler = new Handler();
        }
        // The first listener and delay are kept until stopRecorder clears the runnable.
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (handler == null) {
                        handler = new Handler();
                    }
                    listener.onAmplitude(getAmplitude());
                    // Reschedules itself until stopRecorder removes it. A 50 ms delay gives about
                    // 20 callbacks per second.
                    handler.postDelayed(runnable, timeDelayCallback);
                }
            };
        }
        handler.post(runnable);
    }
}
