package vn.mirabex.nightclubstrobelight.background;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Base view of the strobe screen's backgrounds. Each subclass inflates its layout in init(), sets
 * backgroundColor to the view that flashes and backgroundType to its own type, and reacts to beats
 * in strike().
 */
public abstract class Background extends RelativeLayout {
    protected View backgroundColor;
    public BackgroundManager.BackgroundType backgroundType;

    public Background(Context context) {
        super(context);
    }

    public Background(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Background(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Background(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public abstract void init();

    public abstract void resume();

    public abstract void pause();

    public abstract void strike(boolean changeBackgroundColor);

    public abstract void setDefaultBackground();
}
