/*
 * Combines a HighLightTrackBar and a thumb ImageView into one slider. Taps and drags reach a
 * GestureDetector through the touch listener, which sets mValueProgress, moves the thumb and
 * reports the value. updateSoundValue feeds incoming levels to the highlight and compares them
 * with the same mValueProgress. The listener is called directly on these paths and from
 * setProgress, so setValueListener must come before any of them.
 */
package vn.mirabex.nightclubstrobelight.volumebar;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import vn.mirabex.nightclubstrobelight.R;
import vn.mirabex.nightclubstrobelight.Utils;

/**
 * This is a 0-100 slider. The thumb sets a threshold, and levels passed to updateSoundValue fill
 * the highlight and call triggered() once they reach it.
 */
public class VolumeHighLightBar extends FrameLayout {


    private static final String TAG = VolumeHighLightBar.class.getSimpleName();
    /**
     * Seconds at full scale; getIntervalByProgress maps 0-100 onto 0..2000 ms.
     */
    private final long MAX_INTERVAL = 2;
    /**
     * Starts at -1, below any clamped level, so until it is set every updateSoundValue call fires
     * triggered().
     */
    private float mValueProgress = -1;
    private HighLightTrackBar highLightTrackBar;
    private ImageView thumb;

    private int mPaddingLeft;
    private int mPaddingRight;
    /**
     * Cached in onLayout for getTouchFraction; onScroll reads the live width instead.
     */
    private int widthHighLightTrackBar;
    private ValueEventListener valueListener;
    private GestureDetector gestureDetector;
    private final int MAX_PERCENT = 100;

    public VolumeHighLightBar(Context context) {
        super(context);
        init(context);
    }

    public VolumeHighLightBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VolumeHighLightBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VolumeHighLightBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void init(final Context context) {
        highLightTrackBar = new HighLightTrackBar(context);
        addView(highLightTrackBar);

        thumb = new ImageView(context);
        thumb.setImageResource(R.drawable.trackbar_thumb);
        LayoutParams layoutParams = new LayoutParams((int) Utils.dipToPixels(getContext(), 15),
                (int) Utils.dipToPixels(getContext(), 20));
        addView(thumb, layoutParams);

        // gestureDetector is assigned below, but this listener reads the field only when a touch
        // arrives, after init has finished.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Widens the thumb's hit area by 100 px on each side.
        expandTouchArea(this, thumb, 100);

        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap jumps straight to the touched position, e.g. x 110 on a 220 px track with
                // 10 px paddings gives 50.
                float value = getValueProgressBar(e);
                mValueProgress = value;
                setThumbVolumePercent(mValueProgress);
                valueListener.valueChanged((int) value);
                return false;
            }



            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                int widthHighLightTrackBar = highLightTrackBar.getWidth();
                // distanceX is the previous x minus the current x, so it is negated. A 20 px drag
                // right on a 200 px track gives distanceX -20 and adds 10 to the value.
                float xDistance = (distanceX / widthHighLightTrackBar) * MAX_PERCENT * -1;
                mValueProgress = mValueProgress + xDistance;
                mValueProgress = formatRange(mValueProgress);
                setThumbVolumePercent(mValueProgress);
                valueListener.valueChanged((int) mValueProgress);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }



    public void expandTouchArea(final View bigView, final View smallView, final int extraPadding) {
        // Posted so getHitRect runs after layout has given the thumb its bounds in parent
        // coordinates.
        bigView.post(new Runnable() {
            @Override
            public void run() {
                Rect delegateArea = new Rect();
                smallView.getHitRect(delegateArea);
                delegateArea.top -= extraPadding;
                delegateArea.left -= extraPadding;
                delegateArea.right += extraPadding;
                delegateArea.bottom += extraPadding;
                TouchDelegate expandedArea = new TouchDelegate(delegateArea, smallView);
                if (View.class.isInstance(smallView.getParent())) {
                    ((View) smallView.getParent()).setTouchDelegate(expandedArea);
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Offsets and width are refreshed only when the bounds changed.
        if (changed) {
            // Touch x is local to this view, so its margins are not part of the offsets.
            mPaddingLeft = highLightTrackBar.getPaddingLeft() + getPaddingLeft();
            mPaddingRight = highLightTrackBar.getPaddingRight() + getPaddingRight();
            widthHighLightTrackBar = highLightTrackBar.getWidth();
        }
    }

    /**
     * Returns 0..1: 0 left of the left padding, 1 at or past the right padding edge, linear
     * between.
     */
    private float getTouchFraction(MotionEvent event) {
        float x = event.getX();
        float fraction = 0;
        int availableWidth = widthHighLightTrackBar - mPaddingLeft - mPaddingRight;
        if (x < mPaddingLeft) {
            fraction = 0;
        } else if (x >= widthHighLightTrackBar - mPaddingRight) {
            fraction = 1.0f;
        } else {
            fraction = (x - mPaddingLeft) / ((float) availableWidth);
        }
        return fraction;
    }

    private float getValueProgressBar(MotionEvent event) {
        return formatRange(MAX_PERCENT * getTouchFraction(event));
    }


    public void setValueListener(@NonNull ValueEventListener eventListener) {
        this.valueListener = eventListener;
    }

    /**
     * Fills the highlight to the clamped level and calls triggered() when it reaches the
     * threshold, equality included. With threshold 60, a level of 75 fills 75% and triggers.
     */
    public void updateSoundValue(float value) {
        value = formatRange(value);
        highLightTrackBar.updateAppearance(value);
        if (value >= mValueProgress) {
            valueListener.triggered();
        }
    }

    public long getIntervalByProgress() {
        // For example, progress 50 gives 50 * 2 / 100 * 1000 = 1000 ms, and 100 gives 2000.
        return (long) (mValueProgress * MAX_INTERVAL / MAX_PERCENT * 1000);
    }

    public float getRawProgress() {
        return mValueProgress;
    }

    public int getProgress() {
        return (int) mValueProgress;
    }

    public void setProgress(int value) {
        // An unchanged value returns before the listener is called, so repeats are not reported.
        if (mValueProgress == value) return;
        mValueProgress = (int) formatRange(value);
        // The thumb moves in a post, after the track has a width, but the listener is told at
        // once.
        highLightTrackBar.post(new Runnable() {
            @Override
            public void run() {
                setThumbVolumePercent(mValueProgress);
            }
        });
        valueListener.valueChanged((int) mValueProgress);
    }

    public void setThumbVolumePercent(float progressValue) {
        // The offset grows quadratically from 0 to the full thumb width, keeping the thumb inside the track
        float maxInterval = progressValue * MAX_INTERVAL / MAX_PERCENT;
        // This reduces to progress squared times thumb width over 10000. With a 300 px track and a
        // 30 px thumb, progress 50 puts the thumb at 150 - 7.5 = 142.5 and progress 100 at 270,
        // ending at the right edge.
        float offset = progressValue * maxInterval * thumb.getWidth() / MAX_INTERVAL / MAX_PERCENT;
        thumb.setX(highLightTrackBar.getWidth() * progressValue / MAX_PERCENT - offset);
    }

    /**
     * Clamps to 0..100; every progress and level passes through here.
     */
    public float formatRange(float value) {
        if (value < 0) {
            value = 0;
        } else  if (value > MAX_PERCENT) {
            value = MAX_PERCENT;
        }
        return value;
    }

    /**
     * valueChanged gets the progress truncated to an int; triggered comes only from
     * updateSoundValue.
     */
    public interface ValueEventListener {
        void valueChanged(int value);
        void triggered();
    }
}
