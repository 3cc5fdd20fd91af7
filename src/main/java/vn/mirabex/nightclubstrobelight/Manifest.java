/*
 * Holds permission names as string constants that code in this package can refer to.
 */
package vn.mirabex.nightclubstrobelight;

public final class Manifest {
    public final static class permission {

        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";

        public static final String C2D_MESSAGE = "vn.mirabex.nightclubstrobelight.permission.C2D_MESSAGE";
    }
}
