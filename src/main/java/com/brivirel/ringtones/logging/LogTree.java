package com.brivirel.ringtones.logging;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

public final class LogTree extends Timber.Tree {

    private final int minLevel;

    public LogTree() {
        this((byte) 0);
    }

    private LogTree(byte b) {
        this.minLevel = 6;
        Crashlytics.class.getCanonicalName();
    }

    /**
     * Only priorities of 6 or higher pass this check. 6 is the ERROR case of the switch below, so
     * 5 (WARN) is dropped.
     */
    @Override protected final boolean isLoggable(int priority) {
        return priority >= minLevel;
    }

    @Override protected final void log(int priority, String tag, String message, Throwable t) {
        boolean loggable;
        // Repeats the threshold check for callers that reach this method directly.
        if (priority < 6){
          loggable = false;
        } else {
           loggable = true;
        }
        if (!loggable) {
            return;
        }
        // With a throwable present, only the throwable is passed on. Tag, message and level are
        // discarded.
        if (t != null) {
            Crashlytics.logException(t);
            return;
        }

        // For example, tag "Net", message "x" at priority 6 gives "[ERROR] [Net] x".
        if (tag != null) {
            message = "[" + tag + "] " + message;
        }


        String level;
        switch (priority) {
            case 2:
                level = "[VERBOSE] ";
                break;
            case 3:
                level = "[DEBUG] ";
                break;
            case 4:
                level = "[INFO] ";
                break;
            case 5:
                level = "[WARN] ";
                break;
            case 6:
                level = "[ERROR] ";
                break;
            case 7:
                level = "[ASSERT] ";
                break;
            default:
                level = "[UNKNOWN(" + priority + ")] ";
        }

        Crashlytics.log(level + message);
    }
}
