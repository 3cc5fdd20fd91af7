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
    /** Set only once the recorder has started, so the main thread never reads an unstarted one. */
    private volatile MediaRecorder mRecorder;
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
    public synchronized void run() {
        if (mRecorder == null) {
            MediaRecorder recorder = null;
            try {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile("/dev/null");
                recorder.prepare();
                recorder.start();
                mRecorder = recorder;
            } catch (Exception e) {
                // Any setup failure releases the recorder and tears everything down, leaving
                // mRecorder null so amplitude reads return 0.
                if (recorder != null) {
                    recorder.release();
                }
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

    synchronized void stopRecorder() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (Exception e) {
                // Stopped before any audio arrived; the recorder is still reset and released.
            }
            mRecorder.reset();
            mRecorder.release();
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
        // A second call restarts the one chain of callbacks instead of adding another.
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }
}
