/*
 * A two-state toggle built from layered views. Each tap flips between OFF and ON, swaps the
 * backgrounds of three screen layers, and runs 600 ms rotation, fade and scale animations on the
 * layers, the flare and eight color segments. When the last color segment finishes scaling, a
 * chain of eight runnables repaints the segments one after another, 20 ms apart, so the new colors
 * sweep round instead of changing at once. All of this runs on the view's own message queue
 * through post and postDelayed. The state starts OFF and can be read with getState, and an
 * optional Event listener hears of each tap after the animations have started.
 */
package vn.mirabex.nightclubstrobelight;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class DiscoButton extends RelativeLayout implements View.OnClickListener {
    /**
     * Current mode. init sets it to OFF and only onClick changes it after that.
     */
    DiscoState state;
    Event event;
    /**
     * Gap in milliseconds between repainting one color segment and the next; with eight segments
     * the sweep spans 7 × 20 = 140 ms.
     */
    long delay = 20;
    /**
     * Repaint chain: each step repaints one color segment for the current state and schedules the
     * next step, and runnableDisco8 ends the chain.
     */
    private Runnable runnableDisco1;
    private Runnable runnableDisco2;
    private Runnable runnableDisco3;
    private Runnable runnableDisco4;
    private Runnable runnableDisco5;
    private Runnable runnableDisco6;
    private Runnable runnableDisco7;
    private Runnable runnableDisco8;


    /**
     * Every constructor calls init, so the child views exist whether the button is built in code
     * or inflated from XML.
     */
    public DiscoButton(Context context) {
        super(context);
        init();
    }

    public DiscoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DiscoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DiscoButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Children of the inflated layout, looked up once in init; they stay null until init has run.
     */
    View screen2;
    View screen3;
    View screen4;
    View screen5;
    View screen6;

    View discoColor1;
    View discoColor2;
    View discoColor3;
    View discoColor4;
    View discoColor5;
    View discoColor6;
    View discoColor7;
    View discoColor8;

    View flare;

    /**
     * Inflates the layout into this button, caches its children and builds the repaint chain; it
     * must run before any click, because onClick uses every cached view.
     */
    public void init() {
        inflate(getContext(), R.layout.discobutton, this);

        screen2 = findViewById(R.id.screen2);
        screen3 = findViewById(R.id.screen3);
        screen4 = findViewById(R.id.screen4);
        screen5 = findViewById(R.id.screen5);
        screen6 = findViewById(R.id.screen6);

        discoColor1 = findViewById(R.id.discoColor1);
        discoColor2 = findViewById(R.id.discoColor2);
        discoColor3 = findViewById(R.id.discoColor3);
        discoColor4 = findViewById(R.id.discoColor4);
        discoColor5 = findViewById(R.id.discoColor5);
        discoColor6 = findViewById(R.id.discoColor6);
        discoColor7 = findViewById(R.id.discoColor7);
        discoColor8 = findViewById(R.id.discoColor8);

        flare = findViewById(R.id.flare);

        // Starting OFF means the first tap moves to ON.
        state = DiscoState.OFF;

        runnableDisco1 = new Runnable() {
            public void run() {
                // Each step reads state when it runs, not when it was scheduled, so the sweep
                // paints whatever state holds at that moment.
                switchImage(discoColor1, R.drawable.spincolor11, R.drawable.spincolor21, state == DiscoState.OFF);
                postDelayed(runnableDisco2, delay);
            }
        };

        runnableDisco2 = new Runnable() {
            public void run() {
                switchImage(discoColor2, R.drawable.spincolor12, R.drawable.spincolor22, state == DiscoState.OFF);
                postDelayed(runnableDisco3, delay);
            }
        };

        runnableDisco3 = new Runnable() {
            public void run() {
                switchImage(discoColor3, R.drawable.spincolor13, R.drawable.spincolor23, state == DiscoState.OFF);
                postDelayed(runnableDisco4, delay);
            }
        };

        runnableDisco4 = new Runnable() {
            public void run() {
                switchImage(discoColor4, R.drawable.spincolor14, R.drawable.spincolor24, state == DiscoState.OFF);
                postDelayed(runnableDisco5, delay);
            }
        };

        runnableDisco5 = new Runnable() {
            public void run() {
                switchImage(discoColor5, R.drawable.spincolor15, R.drawable.spincolor25, state == DiscoState.OFF);
                postDelayed(runnableDisco6, delay);
            }
        };

        runnableDisco6 = new Runnable() {
            public void run() {
                switchImage(discoColor6, R.drawable.spincolor16, R.drawable.spincolor26, state == DiscoState.OFF);
                postDelayed(runnableDisco7, delay);
            }
        };

        runnableDisco7 = new Runnable() {
            public void run() {
                switchImage(discoColor7, R.drawable.spincolor17, R.drawable.spincolor27, state == DiscoState.OFF);
                postDelayed(runnableDisco8, delay);
            }
        };

        runnableDisco8 = new Runnable() {
            public void run() {
                // Last step: nothing more is posted, so the chain stops here until the next tap
                // starts it again.
                switchImage(discoColor8, R.drawable.spincolor18, R.drawable.spincolor28, state == DiscoState.OFF);
            }
        };

        // The button handles its own taps; a later setOnClickListener call on it would replace
        // this one.
        setOnClickListener(this);
    }

    public void setEvent(Event listener) {
        event = listener;
    }

    @Override
    public void onClick(View v) {
        // Steps to the next enum constant and wraps. The values are [ON, OFF], so OFF (ordinal 1)
        // gives (1 + 1) % 2 = 0, which is ON, and ON gives OFF.
        state = DiscoState.values()[(state.ordinal() + 1) % DiscoState.values().length];
        float ratio;

        switchImage(screen2, R.drawable.screen2, R.drawable.screen22, state == DiscoState.OFF);
        switchImage(screen3, R.drawable.screen3, R.drawable.screen32, state == DiscoState.OFF);
        switchImage(screen4, R.drawable.screen4, R.drawable.screen42, state == DiscoState.OFF);

        // Color segments grow to 2.38 times their size while ON and go back to normal size when
        // OFF.
        if (state == DiscoState.OFF)
            ratio = 1;
        else
            ratio = 2.38f;

        // Each rotation is added to the current angle, so turns build up across taps; screen2
        // turns 180 degrees per tap, a full turn every two taps.
        screen2.animate().setDuration(600).rotation(screen2.getRotation() + 180).start();
        screen3.animate().setDuration(600).rotation(screen3.getRotation() - 360).start();
        screen6.animate().setDuration(600).rotation(screen6.getRotation() + 360).start();

        // The flare fades in for ON and out for OFF, while screen6 does the opposite.
        flare.animate().setDuration(600).alpha(state == DiscoState.OFF ? 0f : 1f).start();
        screen6.animate().setDuration(600).alpha(state == DiscoState.ON ? 0f : 1f).start();

        screen5.animate().setDuration(600).scaleX(state == DiscoState.OFF ? 1 : 0.8f)
                .scaleY(state == DiscoState.OFF ? 1 : 0.8f).start();

        discoColor1.animate().setDuration(600).scaleX(ratio).scaleY(ratio).start();
        discoColor2.animate().setDuration(600).scaleX(ratio).scaleY(ratio).start();
        discoColor3.animate().setDuration(600).scaleX(ratio).scaleY(ratio).start();
        discoColor4.animate().setDuration(600).scaleX(ratio).scaleY(ratio).start();
        discoColor5.animate().setDuration(600).scaleX(ratio).scaleY(ratio).start();
        discoColor6.animate().setDuration(600).scaleX(ratio).scaleY(ratio).start();
        discoColor7.animate().setDuration(600).scaleX(ratio).scaleY(ratio).start();
        // Only the last segment carries the listener, and all eight share the same 600 ms
        // duration, so its end marks the end of the whole scale animation.
        discoColor8.animate().setDuration(600).scaleX(ratio).scaleY(ratio).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Starts the repaint sweep with segment 1 once scaling is done; segments 2 to 8
                // follow 20 ms apart.
                post(runnableDisco1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();

        // The listener runs after the new state is set, so it can read the updated value through
        // getState.
        if (event != null)
            event.onClickHandler();
    }

    /**
     * Picks option1 when select1 is true and option2 otherwise; callers pass state == OFF, so the
     * first drawable of each pair is the OFF look.
     */
    void switchImage(View view, int option1, int option2, boolean select1) {
        view.setBackgroundResource(select1 ? option1 : option2);
    }

    public DiscoState getState() {
        return state;
    }

    /**
     * The order of these constants drives onClick, which cycles by ordinal.
     */
    public enum DiscoState {ON, OFF}

    public interface Event {
        void onClickHandler();
    }
}
