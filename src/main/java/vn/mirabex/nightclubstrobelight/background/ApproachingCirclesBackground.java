/*
 * Shows two copies of the circles image over a colored backdrop. On each strike it pushes them 300
 * px apart vertically in 100 ms and then brings them back over 200 ms, and it can also flash the
 * backdrop white. init inflates the layout, finds the views, fixes the target offsets and builds
 * two reusable Runnables that strike schedules with postDelayed. pause empties both images and
 * resume loads them again through Picasso, so a resume must follow any pause before the circles
 * show.
 */
package vn.mirabex.nightclubstrobelight.background;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import vn.mirabex.nightclubstrobelight.R;

public class ApproachingCirclesBackground extends Background {
    ImageView circle1;
    ImageView circle2;

    public ApproachingCirclesBackground(Context context) {
        super(context);
        init();
    }

    public ApproachingCirclesBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ApproachingCirclesBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ApproachingCirclesBackground(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    float targetY1, targetY2;
    float oriY;
    Runnable backToOriginalPos;
    Runnable backToBlack;

    @Override
    public void init() {
        inflate(getContext(), R.layout.twocirclesbackground, this);

        backgroundColor = findViewById(R.id.background);
        backgroundType = BackgroundManager.BackgroundType.ApproachingCircles;

        circle1 = (ImageView) findViewById(R.id.circle1);
        circle2 = (ImageView) findViewById(R.id.circle2);
        oriY = circle1.getY();

        // The two targets sit 300 px either side of oriY; with oriY at 0, circle1 moves to
        // translationY -300 (up) and circle2 to +300 (down).
        targetY1 = oriY - 300;
        targetY2 = oriY + 300;

        backToBlack = new Runnable() {
            @Override
            public void run() {
                backgroundColor.setBackgroundColor(Color.BLACK);
            }
        };

        // Built once and posted again by every strike, so rapid strikes queue several returns.
        backToOriginalPos = new Runnable() {
            @Override
            public void run() {
                circle1.animate().translationY(oriY).setDuration(200).start();
                circle2.animate().translationY(oriY).setDuration(200).start();
            }
        };

        // The first image load happens through resume here; without it the circles would stay
        // empty until a later resume call.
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
        // Resource id 0 leaves each ImageView without an image until resume loads it again.
        circle1.setImageResource(0);
        circle2.setImageResource(0);
    }

    @Override
    public void strike(boolean changeBackgroundColor) {

        if(changeBackgroundColor) {
            backgroundColor.setBackgroundColor(Color.WHITE);
            postDelayed(backToBlack, 100);
        }

        // Both moves take 100 ms, the same delay used for the return and the white flash, so the
        // circles reach their targets as backToOriginalPos starts the 200 ms return.
        circle1.animate().translationY(targetY1).setDuration(100).start();
        circle2.animate().translationY(targetY2).setDuration(100).start();

        postDelayed(backToOriginalPos, 100);
    }

    @Override
    public void setDefaultBackground() {
        backgroundColor.setBackgroundColor(Color.BLACK);
    }
}
