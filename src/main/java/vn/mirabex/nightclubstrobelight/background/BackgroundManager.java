/*
 * Holds the one active Background and replaces it with a new instance of the chosen
 * BackgroundType, stepping forward or backward through the enum order. The constructor starts at
 * the first constant, SpaceShip. nextBackground and previousBackground work out the neighbouring
 * type and hand it to setBackgroundType, which builds a new view only when the type actually
 * changes.
 */
package vn.mirabex.nightclubstrobelight.background;

import android.content.Context;

public class BackgroundManager {
    public enum BackgroundType {
        SpaceShip,
        ApproachingCircles,
        Zoom,
        Highway,
        Winding
    };

    Context context;
    public Background currentBackground;
    /**
     * True only while setBackgroundType builds a new view; next and previous do nothing while it
     * is set.
     */
    public Boolean isProcessing = false;

    public BackgroundManager(Context context) {
        this.context = context;
        setBackgroundType(BackgroundType.values()[0]);
    }

    public Background setBackgroundType(BackgroundType backgroundType) {
        // Asking for the type already shown returns the existing instance without rebuilding it.
        if(currentBackground == null || currentBackground.backgroundType != backgroundType) {
            isProcessing = true;

            Background background = null;

            switch (backgroundType) {
                case SpaceShip:
                    background = new SpaceShipBackground(context);
                    break;
                case ApproachingCircles:
                    background = new ApproachingCirclesBackground(context);
                    break;
                case Zoom:
                    background = new ZoomBackground(context);
                    break;
                case Highway:
                    background = new HighwayBackground(context);
                    break;
                case Winding:
                    background = new WindingBackground(context);
                    break;
                default:
                    background = new SpaceShipBackground(context);
            }

            currentBackground = background;
            isProcessing = false;
        }

        return currentBackground;
    }

    public void nextBackground() {
        if(!isProcessing) {
            // Wraps past the end: from Winding, ordinal 4, (4 + 1) % 5 gives 0, SpaceShip.
            BackgroundType type = BackgroundType.values()[(currentBackground.backgroundType.ordinal() + 1) % BackgroundType.values().length];
            setBackgroundType(type);
        }
    }

    public void previousBackground() {
        if(!isProcessing) {
            // From ordinal 0 it jumps to the last constant, Winding; otherwise it steps back by
            // one, so the modulo never changes the index.
            BackgroundType type = BackgroundType.values()[(currentBackground.backgroundType.ordinal() == 0 ? BackgroundType.values().length - 1 : currentBackground.backgroundType.ordinal() - 1) % BackgroundType.values().length];
            setBackgroundType(type);
        }
    }
}
