/*
 * Holds the null check the transport classes use to reject missing arguments.
 */
package com.jalrolix.dmscore.http.transport.checks;

/**
 * Argument checks of the transport classes.
 */
public final class Checks {

    private Checks() {
    }

    /** Throws IllegalArgumentException with the message when the object is null. */
    public static <T> T checkNotNull(T object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
        // The argument itself is returned, so the check can wrap an assignment.
        return object;
    }
}
