package de.mibetix.reservation.utils;

/**
 * String helpers used by the models.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * True for null as well as for a string of length zero.
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
