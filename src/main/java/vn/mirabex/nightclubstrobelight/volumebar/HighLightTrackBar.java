/*
 * Stacks a highlight child over the track background and shows only the left part of that
 * highlight. updateAppearance stores a 0-100 value and requests a redraw, and dispatchDraw clips
 * the children to that share of the width before drawing them. The view's own background is drawn
 * before dispatchDraw, so the track always shows in full.
 */
package vn.mirabex.nightclubstrobelight.volumebar;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import vn.mirabex.nightclubstrobelight.R;

public class HighLightTrackBar extends FrameLayout {

    private static final String TAG = HighLightTrackBar.class.getSimpleName();
    private float mWidth;
    private float mHeight;

    /**
     * Percent of the width to reveal; it starts at 0, so no highlight shows until updateAppearance
     * is called.
     */
    float fraction;

    public HighLightTrackBar(Context context) {
        super(context);
        init(context);
    }

    public HighLightTrackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HighLightTrackBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HighLightTrackBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void init(Context context) {
        View view = new View(context);
        view.setBackgroundResource(R.drawable.trackbarhighlight);
        addView(view);

        setBackgroundResource(R.drawable.trackbar);
    }

    public void updateAppearance(float fraction) {
        this.fraction = fraction;
        invalidate();
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        // The size is cached on the first draw where both sides are nonzero and is not refreshed
        // on later resizes; before layout both are 0, so this check runs again.
        if (mWidth == 0.0f ||  mHeight == 0.0f) {
            mWidth = getWidth();
            mHeight = getHeight();
            Log.e(TAG, "dispatchDraw: "+ getWidth() + " " + getHeight() );
        }
        // For example, width 300 and fraction 40 draw children only in x 0..120. REPLACE discards
        // any clip already set on the canvas.
        canvas.clipRect(0, 0, mWidth * fraction / 100F, mHeight, Region.Op.REPLACE);
        super.dispatchDraw(canvas);
    }
}
