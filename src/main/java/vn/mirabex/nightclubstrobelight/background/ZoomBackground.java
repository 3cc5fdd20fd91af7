/*
 * Pulses two circle images by scaling them up on each strike and easing them back. The resting
 * backdrop is white, and a strike can turn it black for 100 ms. init inflates the two-circle
 * layout, builds the two reusable Runnables and loads the images. pause clears both images and
 * resume reloads them through Picasso.
 */
package vn.mirabex.nightclubstrobelight.background;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import vn.mirabex.nightclubstrobelight.R;

public class ZoomBackground extends Background {

    ImageView circle1;
    ImageView circle2;

    public ZoomBackground(Context context) {
        super(context);
        init();
    }

    public ZoomBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoomBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ZoomBackground(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    Runnable backToOriginalPos, backToWhite;

    @Override
    public void init() {
        inflate(getContext(), R.layout.twocirclesbackground, this);

        backgroundColor = findViewById(R.id.background);
        backgroundType = BackgroundManager.BackgroundType.Zoom;

        circle1 = (ImageView) findViewById(R.id.circle1);
        circle2 = (ImageView) findViewById(R.id.circle2);

        // Goes through setDefaultBackground, so the color restored after a strike always matches
        // the resting color.
        backToWhite = new Runnable() {
            @Override
            public void run() {
                setDefaultBackground();
            }
        };

        backToOriginalPos = new Runnable() {
            @Override
            public void run() {
                // Returns both scales to 1 over 200 ms, twice as long as the grow.
                circle1.animate().scaleX(1).setDuration(200).start();
                circle1.animate().scaleY(1).setDuration(200).start();
                circle2.animate().scaleX(1).setDuration(200).start();
                circle2.animate().scaleY(1).setDuration(200).start();
            }
        };

        resume();
        setDefaultBackground();
    }

    @Override
    public void resume() {
        Picasso.with(getContext()).load(R.drawable.circles).into(circle1);
        Picasso.with(getContext()).load(R.drawable.circles).into(circle2);
    }

    @Override
    public void pause() {
        // Resource id 0 leaves the ImageViews empty until resume loads them again.
        circle1.setImageResource(0);
        circle2.setImageResource(0);
    }

    @Override
    public void strike(boolean changeBackgroundColor) {

        if(changeBackgroundColor) {
            backgroundColor.setBackgroundColor(Color.BLACK);
            // The black lasts 100 ms, then backToWhite restores the white resting backdrop.
            postDelayed(backToWhite, 100);
        }

        // circle1 grows to 1.7 in 100 ms and circle2 to 1.3 in 110 ms; the return posted below
        // fires at 100 ms, before circle2's 110 ms grow has run its full length.
        circle1.animate().scaleX(1.7f).setDuration(100).start();
        circle1.animate().scaleY(1.7f).setDuration(100).start();
        circle2.animate().scaleX(1.3f).setDuration(110).start();
        circle2.animate().scaleY(1.3f).setDuration(110).start();

        postDelayed(backToOriginalPos, 100);
    }

    @Override
    public void setDefaultBackground() {
        backgroundColor.setBackgroundColor(Color.WHITE);
    }
}
