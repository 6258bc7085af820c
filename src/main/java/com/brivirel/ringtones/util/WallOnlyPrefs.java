/*
 * Stores the wall-only flag in the app's default shared preferences under the set_wall_only key.
 */
package com.brivirel.ringtones.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

public final class WallOnlyPrefs {

    public static void setWallOnly(Context context, boolean wallOnly) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        pref.edit()
                .putBoolean("set_wall_only", wallOnly)
                .apply();
    }
}
