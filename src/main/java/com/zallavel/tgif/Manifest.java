/*
 * Exposes this package's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.zallavel.tgif;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zallavel.tgif.permission.C2D_MESSAGE";
    }
}
