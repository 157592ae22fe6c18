/*
 * Declares the C2D_MESSAGE permission name as a string constant under Manifest.permission.
 */
package com.nordanix.wefire;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="app.bundle.identifier.permission.C2D_MESSAGE";
    }
}
