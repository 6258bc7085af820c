// Stand-in for Crashlytics (crash reporting service, not served here): keeps what it is given and writes it to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    /** What log (a String) and logException (a Throwable) were given, in order. */
    public static final List<Object> logged = Collections.synchronizedList(new ArrayList<Object>());

    /**
     * Written to logcat here; Crashlytics adds such messages only to its crash reports.
     */
    public static void log(String msg) {
        logged.add(msg);
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        logged.add(throwable);
        Log.e(TAG, "logException", throwable);
    }
}
