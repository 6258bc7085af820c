/*
 * Forwards only error and assert logs from Timber to Crashlytics. isLoggable filters by priority.
 * log then reports a throwable as a logged exception, or otherwise records the message with its
 * level label and optional tag in front.
 */
package com.brivirel.ringtones.logging;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

public final class LogTree extends Timber.Tree {

    private final int minLevel;

    public LogTree() {
        this.minLevel = Log.ERROR;
        Crashlytics.class.getCanonicalName();
    }

    /**
     * Only priorities of ERROR or higher pass this check, so WARN is dropped.
     */
    @Override protected final boolean isLoggable(int priority) {
        return priority >= minLevel;
    }

    @Override protected final void log(int priority, String tag, String message, Throwable t) {
        if (priority < Log.ERROR) {
            return;
        }
        // When a throwable is present, only the exception is reported; the tag and message are not
        // logged.
        if (t != null) {
            Crashlytics.logException(t);
            return;
        }

        // For example, tag "Net", message "x" at priority ERROR gives "[ERROR] [Net] x".
        if (tag != null) {
            message = "[" + tag + "] " + message;
        }


        String level;
        // Only ERROR and ASSERT reach this switch, so the other labels apply only if the threshold
        // is lowered.
        switch (priority) {
            case Log.VERBOSE:
                level = "[VERBOSE] ";
                break;
            case Log.DEBUG:
                level = "[DEBUG] ";
                break;
            case Log.INFO:
                level = "[INFO] ";
                break;
            case Log.WARN:
                level = "[WARN] ";
                break;
            case Log.ERROR:
                level = "[ERROR] ";
                break;
            case Log.ASSERT:
                level = "[ASSERT] ";
                break;
            default:
                level = "[UNKNOWN(" + priority + ")] ";
        }

        Crashlytics.log(level + message);
    }
}
