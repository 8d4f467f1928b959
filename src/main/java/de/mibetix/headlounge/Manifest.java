/*
 * Holds the app-specific cloud-messaging permission name as a string constant.
 */
package de.mibetix.headlounge;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "de.mibetix.headlounge.permission.C2D_MESSAGE";
    }
}
