/*
 * Static helpers that read wallpaper dimensions from WallpaperManager or the default display,
 * check whether DynamicWallpaperService is the active live wallpaper, and store a flag in default
 * shared preferences. The methods share no state and query the system again on every call.
 */
package com.brivirel.ringtones.wallpapers.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.util.Pair;
import android.support.v7.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import com.brivirel.ringtones.wallpapers.livewallpaper.DynamicWallpaperService;

public final class WallpaperUtils {

    public static Pair<Integer, Integer> getWallpaperSize(Context context) {
        WallpaperManager wallpaperManager
                = WallpaperManager.getInstance(context);
        // Only two fixed sizes can come back, and the desired width is not consulted. For example,
        // a desired minimum height of 1920 gives 1536x2048, while 1280 or less gives 768x1024.
        if (wallpaperManager.getDesiredMinimumHeight() > 1280) {
            return new Pair<>(1536, 2048);
        } else {
            return new Pair<>(768, 1024);
        }
    }

    public static int getWallpaperWidth(Context context, boolean fromWallpaperManager) {
        int width;
        // true uses WallpaperManager's desired minimum width; false uses the default display's
        // width from getSize.
        if (fromWallpaperManager) {
            width = WallpaperManager.getInstance(context).getDesiredMinimumWidth();
        } else {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            width = point.x;
        }
        return width;
    }

    public static boolean hasDifferentDimensions(Context context) {
        WallpaperManager wm = WallpaperManager.getInstance(context);
        // For example, 2160x1920 gives true and 1920x1920 gives false.
        return !(wm.getDesiredMinimumWidth() == wm.getDesiredMinimumHeight());
    }

    /**
     * Checks, is DynamicWallpaperService is set at this moment as LiveWallpaperService
     *
     * @return true - DynamicWallpaperService now works as LiveWallpaperService
     */
    public static boolean isDynamicWallpaperSet(Context context) {
        WallpaperManager instance = WallpaperManager.getInstance(context);
        // getWallpaperInfo returns null when no live wallpaper is set, so the null check must come
        // before getServiceName.
        return instance.getWallpaperInfo() != null
                && instance.getWallpaperInfo().getServiceName().equals(DynamicWallpaperService.class.getName());
    }


    public static void setShouldDisableRandom(Context context, boolean disable) {
        // apply returns before the value reaches disk, but later reads of the same preferences
        // already see it.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("should_disable_random", disable).apply();
    }
}
