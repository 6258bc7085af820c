/*
 * Forwards messages to Timber, log at info level and debug at debug level; whether anything is
 * printed depends on the Timber trees the app plants.
 */
package debug.log;

import timber.log.Timber;

/**
 * Debug output of the views and the player, handed to Timber.
 */
public final class DebugLog {

    public static void log(String message) {
        Timber.i(message);
    }

    public static void debug(String message) {
        Timber.d(message);
    }
}
