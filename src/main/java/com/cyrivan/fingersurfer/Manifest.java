/*
 * Exposes a custom permission name as a string constant for code that needs to refer to it.
 */
package com.cyrivan.fingersurfer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.cyrivan.fingersurfer.permission.C2D_MESSAGE";
    }
}
