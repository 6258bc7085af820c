// Stand-in for MoPub's log (native ad service SDK 4.0.0, not served here): writes to android.util.Log.
package com.mopub.common.logging;

import android.util.Log;

public final class MoPubLog {

    public static void w(String message, Throwable throwable) {
        Log.w("MoPub", message, throwable);
    }
}
