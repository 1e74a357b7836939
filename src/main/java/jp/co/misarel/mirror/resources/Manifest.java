/*
 * Holds the permission name string constant for the mirror package.
 */
package jp.co.misarel.mirror.resources;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.co.misarel.mirror.C2D_MESSAGE";
    }
}
