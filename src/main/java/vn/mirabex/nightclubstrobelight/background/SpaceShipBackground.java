/*
 * Shows a fixed spaceship picture over a colored backdrop. On a strike it switches the backdrop to
 * a random fully saturated color, which stays until the next strike or until setDefaultBackground
 * runs. No animation runs, so pause does nothing and resume only reloads the picture through
 * Picasso.
 */
package vn.mirabex.nightclubstrobelight.background;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.Random;

import vn.mirabex.nightclubstrobelight.R;

public class SpaceShipBackground extends Background{
    public SpaceShipBackground(Context context) {
        super(context);
        init();
    }

    public SpaceShipBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpaceShipBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SpaceShipBackground(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private Random rnd;

    @Override
    public void init() {
        inflate(getContext(), R.layout.spaceshipbackground, this);

        backgroundColor = findViewById(R.id.background);
        backgroundType = BackgroundManager.BackgroundType.SpaceShip;

        rnd = new Random();

        resume();
        setDefaultBackground();
    }

    @Override
    public void resume() {
        Picasso.with(getContext()).load(R.drawable.background_spaceship).into((ImageView) findViewById(R.id.ivBackgroundF0));
    }

    @Override
    public void pause() {
    }

    @Override
    public void strike(boolean changeBackgroundColor) {
        if(changeBackgroundColor) {
            // Each channel is either 0 or 255, giving 8 combinations; for example r=255, g=255,
            // b=0 yields yellow.
            int r = rnd.nextInt(2) * 255;
            int b = rnd.nextInt(2) * 255;
            int g = rnd.nextInt(2) * 255;

            // All-zero is one of the 8 outcomes and becomes green, so green comes up with chance 2
            // in 8 and each of the other six colors with chance 1 in 8.
            if(r == b && b == g && g == 0) {
                // prevent black color
                g = 255;
            }

            // Unlike the flashing backgrounds, no delayed reset is posted here.
            backgroundColor.setBackgroundColor(Color.argb(255, r, g ,b));
        }
    }

    @Override
    public void setDefaultBackground() {
        backgroundColor.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.spaceShipBackground));
    }
}
