/*
 * Center-crops to a size never smaller than the device screen: each requested side is raised to
 * the matching screen dimension, which is measured once in the constructor. On API 17 and later
 * the real display metrics are used, with the status bar subtracted below API 19. Older APIs use
 * getSize minus the status bar.
 */
package com.brivirel.ringtones.wallpapers.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import com.brivirel.ringtones.util.ScreenInsets;

public final class ScreenSizeCrop extends com.bumptech.glide.load.resource.bitmap.CenterCrop {

    /**
     * first is the width and second is the height, in pixels.
     */
    Pair<Integer, Integer> screenSize;

    public ScreenSizeCrop(Context context) {
        super(context);

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width, height;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                height -= ScreenInsets.getStatusBarHeight(context);
            }
        } else {
            int statusBarHeight = ScreenInsets.getStatusBarHeight(context);
            Point point = new Point();
            display.getSize(point);
            width = point.x;
            height = point.y - statusBarHeight;
        }
        screenSize = new Pair<>(width, height);
    }


    @Override protected final Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // For example, on a 1080x1920 screen a 540x960 request becomes 1080x1920, and a 2000x1000
        // request becomes 2000x1920.
        return super.transform(
                pool,
                toTransform,
                Math.max(screenSize.first, outWidth),
                Math.max(screenSize.second, outHeight));
    }
}
