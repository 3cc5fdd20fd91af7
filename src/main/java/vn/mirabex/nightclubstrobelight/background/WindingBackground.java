/*
 * Shows two copies of the winding image, the second flipped upside down, rotating in opposite
 * directions on a 10 second cycle. On a strike it can flash the backdrop white for 100 ms. init
 * inflates the layout, loads both images once, sets the flip and calls resume, which attaches the
 * rotations on the first call and restarts them later. pause cancels and rewinds them, so the next
 * resume starts from the beginning.
 */
package vn.mirabex.nightclubstrobelight.background;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import vn.mirabex.nightclubstrobelight.R;

public class WindingBackground extends Background {
    ImageView circle1;
    ImageView circle2;

    public WindingBackground(Context context) {
        super(context);
        init();
    }

    public WindingBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WindingBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WindingBackground(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    Runnable backToBlack;

    @Override
    public void init() {
        inflate(getContext(), R.layout.windingbackground, this);

        backgroundColor = findViewById(R.id.background);
        backgroundType = BackgroundManager.BackgroundType.Winding;

        circle1 = (ImageView) findViewById(R.id.winding1);
        circle2 = (ImageView) findViewById(R.id.winding2);

        Picasso.with(getContext()).load(R.drawable.winding).into(circle1);
        Picasso.with(getContext()).load(R.drawable.winding).into(circle2);

        // A Y scale of -1 mirrors circle2 vertically; it is set once here, and none of the
        // animations in this class change scale.
        circle2.setScaleY(-1);

        backToBlack = new Runnable() {
            @Override
            public void run() {
                backgroundColor.setBackgroundColor(Color.BLACK);
            }
        };

        resume();
        setDefaultBackground();
    }

    private void initEffect() {
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_clockwise);
        rotate.setRepeatCount(Animation.INFINITE);
        // Overrides the duration from the animation resource, so each cycle lasts 10000 ms for
        // both circles.
        rotate.setDuration(10000);

        circle1.startAnimation(rotate);

        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_counterclockwise);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(10000);

        circle2.startAnimation(rotate);
    }

    @Override
    public void resume() {
        // If either circle lacks an animation, both get new ones; this happens on the call from
        // init.
        if(circle1.getAnimation() == null || circle2.getAnimation() == null) {
            initEffect();
        } else {
            circle1.getAnimation().start();
            circle2.getAnimation().start();
        }
    }

    @Override
    public void pause() {
        // getAnimation is non-null here because the resume call in init attached rotations to both
        // circles.
        circle1.getAnimation().cancel();
        circle1.getAnimation().reset();
        circle2.getAnimation().cancel();
        circle2.getAnimation().reset();
    }

    @Override
    public void strike(boolean changeBackgroundColor) {
        if(changeBackgroundColor) {
            backgroundColor.setBackgroundColor(Color.WHITE);
            postDelayed(backToBlack, 100);
        }
    }

    @Override
    public void setDefaultBackground() {
        backgroundColor.setBackgroundColor(Color.BLACK);
    }
}
