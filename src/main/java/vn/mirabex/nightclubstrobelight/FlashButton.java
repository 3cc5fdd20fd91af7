/*
 * A three-state button that moves OFF, FLASH, TORCH on each tap, or is set directly by index, and
 * shows its state by swapping drawables and running rotation and flare animations on its children.
 * updateButtonAppearance holds the shared logic. Both the tap path and setState call it and then
 * notify the optional Event listener.
 */
package vn.mirabex.nightclubstrobelight;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class FlashButton extends RelativeLayout implements View.OnClickListener {
    FlashState state;
    Event event;

    public FlashButton(Context context) {
        super(context);
        init();
    }

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlashButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FlashButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    View child1;
    View child4;
    View child5;
    View child7;
    View child8;
    View child10;
    View flare;

    /**
     * Inflates the layout and caches the children; state starts OFF, so the first tap moves to
     * FLASH.
     */
    public void init() {
        inflate(getContext(), R.layout.flashbutton, this);

        child1 = findViewById(R.id.flash1);
        child4 = findViewById(R.id.flash4);
        child5 = findViewById(R.id.flash5);
        child7 = findViewById(R.id.flash7);
        child8 = findViewById(R.id.flash8);
        child10 = findViewById(R.id.flash10);
        flare = findViewById(R.id.flashFlare);

        setOnClickListener(this);
        state = FlashState.OFF;
    }

    public void setEvent(Event callback) {
        event = callback;
    }

    /**
     * Returns at once when the state is unchanged, so repeated calls with the same value neither
     * swap images nor restart animations. The parameter hides the field, so this.state is the
     * stored value.
     */
    public void updateButtonAppearance(FlashState state) {
        if (state == this.state)
            return;

        this.state = state;

        // TORCH uses the second drawable of each pair, while FLASH and OFF share the first.
        switchImage(child1, R.drawable.flash1, R.drawable.flash12, state != FlashState.TORCH);
        switchImage(child5, R.drawable.flash5, R.drawable.flash52, state != FlashState.TORCH);
        switchImage(child4, R.drawable.flash4, R.drawable.flash42, state != FlashState.TORCH);

        child4.animate().setDuration(800).rotation(child4.getRotation() + 90).withLayer().start();
        child5.animate().setDuration(800).rotation(child5.getRotation() - 360).withLayer().start();
        child7.animate().setDuration(800).rotation(child7.getRotation() + 360).withLayer().start();
        child8.animate().setDuration(800).rotation(child8.getRotation() - 360).withLayer().start();
        child10.animate().setDuration(800).rotation(child10.getRotation() + 360).withLayer().start();
        // The flare starts 500 ms in and lasts 200 ms, so it ends at 700 ms, before the 800 ms
        // rotations finish. It shrinks to nothing for OFF and grows to 1.3 times its size for
        // FLASH or TORCH.
        flare.animate().setDuration(200).setStartDelay(500).withLayer()
                .alpha(state == FlashState.OFF ? 0f : 1f)
                .scaleX(state == FlashState.OFF ? 0f : 1.3f)
                .scaleY(state == FlashState.OFF ? 0f : 1.3f).start();
    }

    @Override
    public void onClick(View v) {
        // The values are [FLASH, TORCH, OFF]; from OFF (ordinal 2), (2 + 1) % 3 = 0 gives FLASH.
        updateButtonAppearance(FlashState.values()[(state.ordinal() + 1) % FlashState.values().length]);

        if (event != null)
            event.onClickHandler();
    }

    void switchImage(View view, int option1, int option2, boolean select1) {
        view.setBackgroundResource(select1 ? option1 : option2);
    }

    public FlashState getState() {
        return state;
    }

    public enum FlashState {FLASH, TORCH, OFF}


    /**
     * state must be 0 to 2, an index into FlashState.values(); any other value throws
     * ArrayIndexOutOfBoundsException. The listener is told even when the state did not change.
     */
    public void setState(int state) {
        updateButtonAppearance(FlashState.values()[state]);

        if (event != null)
            event.onClickHandler();

    }

    public interface Event {
        void onClickHandler();
    }
}
