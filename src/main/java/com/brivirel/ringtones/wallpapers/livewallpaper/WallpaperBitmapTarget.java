/*
 * Glide target that requests a fixed size and passes the loaded bitmap, or a load failure, to a
 * weakly held WallpaperCallback. It keeps no request and ignores lifecycle and placeholder events,
 * so its only effects are these callback calls and clearing the reference.
 */
package com.brivirel.ringtones.wallpapers.livewallpaper;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;

public final class WallpaperBitmapTarget implements Target {

    /**
     * Package-visible so the engine can clear it on destroy; once it is cleared or collected,
     * results are dropped.
     */
    WeakReference<WallpaperCallback> callback;
    private int width;
    private int height;

    public WallpaperBitmapTarget(WallpaperCallback callback, int bitmapWidth, int deviceHeight) {
        this.callback = new WeakReference<>(callback);
        width = bitmapWidth;
        height = deviceHeight;
    }

    @Override
    public final void onLoadStarted(Drawable drawable) {

    }

    @Override
    public final void onLoadFailed(Exception e, Drawable drawable) {
        if(callback.get() != null) {
            callback.get().onLoadFailed();
        }
    }

    @Override
    public final void onResourceReady(Object objResource, com.bumptech.glide.request.animation.GlideAnimation animation) {
        if(callback.get() != null) {
            // The cast matches a request built with asBitmap, as in
            // LiveWallpaperEngine.loadWallpaper.
            callback.get().onBitmapLoaded((Bitmap)objResource);
        }
    }

    @Override
    public final void onLoadCleared(Drawable drawable) {

    }

    @Override
    public final void getSize(com.bumptech.glide.request.target.SizeReadyCallback sizeCallback) {
        // Reports the constructor's size at once, so Glide decodes and crops to exactly width by
        // height without waiting for a layout.
        sizeCallback.onSizeReady(width, height);
    }

    @Override
    public final void setRequest(com.bumptech.glide.request.Request request) {

    }

    @Override
    public final com.bumptech.glide.request.Request getRequest() {
        return null;
    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void onStop() {

    }

    @Override
    public final void onDestroy() {
        // After clearing, later load results and failures are ignored.
        callback.clear();
    }
}
