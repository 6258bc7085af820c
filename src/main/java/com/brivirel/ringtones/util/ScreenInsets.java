/*
 * Reports system bar heights in pixels by looking up the platform's own dimension resources by
 * name, returning 0 when a value is not found.
 */
package com.brivirel.ringtones.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.ViewConfiguration;

public final class ScreenInsets {

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // getIdentifier yields 0 when the platform defines no such dimension, which leaves the
        // height at 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Returns 0 before Ice Cream Sandwich. Otherwise the platform flag decides whether a
     * navigation bar exists, and when that flag is absent a permanent menu key is taken to mean
     * there is no bar. The height then comes from the portrait or landscape dimension that matches
     * the current orientation.
     */
    public static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        Resources resources = context.getResources();
        int resourceId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            resourceId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
            if (resourceId != 0) {
                boolean hasNav = resources.getBoolean(resourceId);
                if (!hasNav) {
                    return 0;
                }
            } else {
                boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
                if (hasMenuKey) {
                    return 0;
                }
            }
            boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            resourceId = resources.getIdentifier(isPortrait ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");

            if (resourceId > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(resourceId);
            }
        }
        return navigationBarHeight;
    }
}
