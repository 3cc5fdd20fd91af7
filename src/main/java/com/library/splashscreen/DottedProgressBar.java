/*
 * Draws DOTS evenly spaced circles across the view and paints one of them blue as the active dot.
 * startProgress() posts the step runnable, which advances activeDot, redraws and reposts itself.
 * The dot therefore keeps cycling until onDetachedFromWindow removes the callback. Before the
 * first step activeDot is -1, so no dot is highlighted; the first step makes dot 0 active.
 */
package com.library.splashscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots; once startProgress() is called the highlighted dot moves one step to the right
 * every STEP_MS and wraps around, until the view is detached.
 */
public class DottedProgressBar extends View {
    private static final int DOTS = 5;
    private static final long STEP_MS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int activeDot = -1;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            activeDot = (activeDot + 1) % DOTS;
            invalidate();
            postDelayed(this, STEP_MS);
        }
    };

    public DottedProgressBar(Context context) {
        super(context);
    }

    public DottedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startProgress() {
        // Dropping any pending step first keeps a repeated call from running two cycles that would
        // move the dot twice per period.
        removeCallbacks(step);
        post(step);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float spacing = getWidth() / (float) DOTS;
        // For a 200 by 40 view, spacing is 40 and the radius is min(40, 40) / 4 = 10, so each dot
        // fills half of its slot.
        float radius = Math.min(spacing, getHeight()) / 4;
        for (int i = 0; i < DOTS; i++) {
            paint.setColor(i == activeDot ? Color.rgb(33, 150, 243) : Color.LTGRAY);
            canvas.drawCircle(spacing * (i + 0.5f), getHeight() / 2f, radius, paint);
        }
    }
}
