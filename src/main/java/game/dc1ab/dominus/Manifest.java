/*
 * Holds the app's custom C2D_MESSAGE permission name as a compile-time constant.
 */
package game.dc1ab.dominus;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "game.dc1ab.dominus.permission.C2D_MESSAGE";
    }
}
