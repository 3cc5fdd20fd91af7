/*
 * onCreate injects FlashManager, takes the shared RecorderManager, wires the controls and restores
 * every saved setting from the default preferences. onResume applies the flash state and starts
 * beats, and onPause stops them, turns the flash off and saves the settings under the same keys.
 * startBeats picks one beat source. With sound mode on, microphone levels reach the bar through
 * onAmplitude and the bar calls triggered(). Otherwise beatTimer reposts itself on the Handler
 * with a delay read from the bar each time. Both sources end in beat(), which strikes the current
 * background and, in FLASH mode, blinks the flash.
 */
package vn.mirabex.nightclubstrobelight;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import javax.inject.Inject;

import dagger.ObjectGraph;
import vn.mirabex.nightclubstrobelight.background.Background;
import vn.mirabex.nightclubstrobelight.background.BackgroundManager;
import vn.mirabex.nightclubstrobelight.volumebar.VolumeHighLightBar;

/**
 * The strobe screen. Each beat strikes the shown background, changing its colour when disco is ON,
 * and blinks the camera flash in FLASH mode. Beats come from a timer set by the bar's thumb, or,
 * with sound mode on, from the microphone level reaching the thumb.
 */
public class MainActivity extends AppCompatActivity implements FlashButton.Event, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, VolumeHighLightBar.ValueEventListener,
        RecorderManager.IAmplitudeListener {

    /**
     * The two request codes let onRequestPermissionsResult tell the camera request from the
     * microphone request.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_RECORD_AUDIO = 2;
    /** Milliseconds between two microphone level reads. */
    private static final int AMPLITUDE_INTERVAL = 50;
    /** The largest value MediaRecorder.getMaxAmplitude reports. */
    private static final float MAX_AMPLITUDE = 32767;

    @Inject
    FlashManager flashManager;
    RecorderManager recorderManager;
    BackgroundManager backgroundManager;
    FlashButton flashButton;
    DiscoButton discoButton;
    VolumeHighLightBar volumeBar;
    ToggleButton soundButton;
    private ViewGroup backgroundContainer;

    /**
     * Built while the activity is constructed on the main thread, so beatTimer runs on the UI
     * thread and may touch views.
     */
    private final Handler handler = new Handler();
    /**
     * The delay is read from the bar after each beat, so moving the thumb changes the tempo from
     * the next beat on.
     */
    private final Runnable beatTimer = new Runnable() {
        @Override
        public void run() {
            beat();
            handler.postDelayed(this, volumeBar.getIntervalByProgress());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Injection has to happen before flashManager is used a few lines below.
        ObjectGraph.create(new DaggerDependencyModule()).inject(this);
        recorderManager = RecorderManager.getInstance();
        backgroundManager = new BackgroundManager(this);

        backgroundContainer = (ViewGroup) findViewById(R.id.background_container);
        flashButton = (FlashButton) findViewById(R.id.flash_button);
        discoButton = (DiscoButton) findViewById(R.id.disco_button);
        volumeBar = (VolumeHighLightBar) findViewById(R.id.volume_bar);
        soundButton = (ToggleButton) findViewById(R.id.btn_sound);
        findViewById(R.id.btn_next_background).setOnClickListener(this);
        findViewById(R.id.btn_previous_background).setOnClickListener(this);
        findViewById(R.id.btn_music).setOnClickListener(this);

        // Without the permission the flash stays unavailable until onRequestPermissionsResult
        // grants it.
        if (isGranted(Manifest.permission.CAMERA)) {
            flashManager.setAvailable(true);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }

        volumeBar.setValueListener(this);
        // The progress is stored as a string, so parseInt throws if the stored text is not a
        // number; "50" is used only when nothing is stored.
        volumeBar.setProgress(Integer.parseInt(Utils.getString(this, Constants.VALUE_HIGHLIGHT_BAR, "50")));
        // Restored before the listener is set: onResume applies the flash state once.
        flashButton.setState(Integer.parseInt(Utils.getString(this, Constants.STATE_FLASH,
                String.valueOf(FlashButton.FlashState.OFF.ordinal()))));
        flashButton.setEvent(this);
        // A saved ON state is applied by clicking the button once, so it goes through the button's
        // own click handling.
        if (DiscoButton.DiscoState.ON.name().equals(Utils.getString(this, Constants.STATE_DISCO, null))) {
            discoButton.onClick(discoButton);
        }
        // valueOf throws if the stored name matches no BackgroundType constant.
        backgroundManager.setBackgroundType(BackgroundManager.BackgroundType.valueOf(Utils.getString(this,
                Constants.VALUE_BACKGROUND, BackgroundManager.BackgroundType.SpaceShip.name())));
        backgroundContainer.addView(backgroundManager.currentBackground);
        // The checked state is restored before the listener is set, so restoring it does not call
        // onCheckedChanged; onResume starts the beats instead.
        soundButton.setChecked(Boolean.parseBoolean(Utils.getString(this, Constants.STATE_SOUND, "false")));
        soundButton.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        backgroundManager.currentBackground.resume();
        // Applies the restored flash state once, because the listener was not yet set when the
        // state was restored in onCreate.
        onClickHandler();
        startBeats();
    }

    @Override
    protected void onPause() {
        // Beats stop before the flash turns off, so no timer beat can blink it again while paused.
        stopBeats();
        flashManager.turnOffFlash(true);
        backgroundManager.currentBackground.pause();

        Utils.saveString(this, Constants.STATE_FLASH, String.valueOf(flashButton.getState().ordinal()));
        Utils.saveString(this, Constants.STATE_DISCO, discoButton.getState().name());
        Utils.saveString(this, Constants.STATE_SOUND, String.valueOf(soundButton.isChecked()));
        Utils.saveString(this, Constants.VALUE_BACKGROUND, backgroundManager.currentBackground.backgroundType.name());
        Utils.saveString(this, Constants.VALUE_HIGHLIGHT_BAR, String.valueOf(volumeBar.getProgress()));
        super.onPause();
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Restarts the beats: from the microphone with sound mode on and allowed, else from the timer. */
    private void startBeats() {
        // Stopping first makes sure the microphone and the timer never run together, and that a
        // repeated call does not queue a second timer chain.
        stopBeats();
        // Sound mode without the microphone permission falls back to the timer.
        if (soundButton.isChecked() && isGranted(Manifest.permission.RECORD_AUDIO)) {
            recorderManager.startRecorder();
            recorderManager.addListenerAmplitude(this, AMPLITUDE_INTERVAL);
        } else {
            handler.postDelayed(beatTimer, volumeBar.getIntervalByProgress());
        }
    }

    private void stopBeats() {
        recorderManager.stopRecorder();
        handler.removeCallbacks(beatTimer);
    }

    void beat() {
        backgroundManager.currentBackground.strike(discoButton.getState() == DiscoButton.DiscoState.ON);
        // Without the camera permission FlashManager has no handler to blink with.
        if (flashButton.getState() == FlashButton.FlashState.FLASH && isGranted(Manifest.permission.CAMERA)) {
            flashManager.blink();
        }
    }

    /** The flash button's state changed: the torch stays on in TORCH, FLASH blinks on beats. */
    @Override
    public void onClickHandler() {
        if (flashButton.getState() == FlashButton.FlashState.TORCH) {
            flashManager.turnOnFlash();
        } else {
            flashManager.turnOffFlash(false);
        }
    }

    @Override
    public void onClick(View view) {
        // The old view is kept so it can be paused and swapped out once the manager has moved to
        // another background.
        Background previous = backgroundManager.currentBackground;
        switch (view.getId()) {
            case R.id.btn_next_background:
                backgroundManager.nextBackground();
                break;
            case R.id.btn_previous_background:
                backgroundManager.previousBackground();
                break;
            case R.id.btn_music:
                startActivity(new Intent(this, MusicManager.class));
                // Returning here skips the swap, since the background did not change.
                return;
        }
        previous.pause();
        backgroundContainer.removeView(previous);
        backgroundContainer.addView(backgroundManager.currentBackground);
    }

    /** The sound mode toggle. */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // While the request is pending, startBeats below finds no permission and keeps the timer;
        // a grant later restarts the beats from the microphone.
        if (isChecked && !isGranted(Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_RECORD_AUDIO);
        }
        startBeats();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is cancelled, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_CAMERA && granted) {
            flashManager.setAvailable(true);
            // Re-applies the flash state so that a saved TORCH state lights the torch now that the
            // flash is available.
            onClickHandler();
        } else if (requestCode == REQUEST_RECORD_AUDIO) {
            if (granted) {
                startBeats();
            } else {
                // Unchecking calls onCheckedChanged(false), which restarts the beats on the timer.
                soundButton.setChecked(false);
            }
        }
    }

    @Override
    public void onAmplitude(float amplitude) {
        // Scales the level to 0..100; a reading of 16384 gives about 50.0.
        volumeBar.updateSoundValue(amplitude * 100 / MAX_AMPLITUDE);
    }

    @Override
    public void valueChanged(int value) {
        // The timer reads the new interval when it schedules the next beat.
    }

    @Override
    public void triggered() {
        beat();
    }
}
