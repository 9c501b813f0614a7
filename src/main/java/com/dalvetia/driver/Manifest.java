/*
 * Holds permission name strings as compile-time constants for code that needs them.
 */
package com.dalvetia.driver;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.app.velo.driver.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.dalvetia.driver.permission.MAPS_RECEIVE";
    }
}
