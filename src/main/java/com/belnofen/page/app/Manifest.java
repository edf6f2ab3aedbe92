/*
 * Holds the app-specific permission name for receiving cloud-to-device messages.
 */
package com.belnofen.page.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.belnofen.page.app.permission.C2D_MESSAGE";
    }
}
