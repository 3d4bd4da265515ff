/*
 * Holds the fixed string name of the app's cloud-to-device message permission.
 */
package com.ralnorio.topaze;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ralnorio.topaze.permission.C2D_MESSAGE";
    }
}
