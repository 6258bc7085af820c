package com.brivirel.ringtones.wallpapers.livewallpaper;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.g.b.k;

import java.lang.ref.WeakReference;

/**
 * Forwards load results to a weakly held callback, so a destroyed engine is neither kept alive nor
 * called.
 */
public final class WallpaperBitmapTarget implements k {

    WeakReference<WallpaperCallback> callback;
    private int width;
    private int height;

    public WallpaperBitmapTarget(WallpaperCallback callback, int bitmapWidth, int deviceHeight) {
        this.callback = new WeakReference<>(callback);
        width = bitmapWidth;
        height = deviceHeight;
    }

    @Override
    public final void a(Drawable drawable) {

    }

    @Override
    public final void a(Exception e, Drawable drawable) {
        if(callback.get() != null) {
            callback.get().onLoadFailed();
        }
    }

    @Override
    public final void a(Object objResource, com.bumptech.glide.g.a.d_2 animation) {
        if(callback.get() != null) {
            // The delivered resource must be a Bitmap, or this cast throws.
            callback.get().onBitmapLoaded((Bitmap)objResource);
        }
    }

    @Override
    public final void b(Drawable drawable) {

    }

    @Override
    public final void a(com.bumptech.glide.g.b.h sizeCallback) {
        // Always reports the size given at construction, width first and then height.
        sizeCallback.a(width, height);
    }

    @Override
    public final void a(com.bumptech.glide.g.d_2 request) {

    }

    @Override
    public final com.bumptech.glide.g.d_2 a() {
        return null;
    }

    @Override
    public final void b() {

    }

    @Override
    public final void c() {

    }

    @Override
    public final void c_() {
        // Dropping the callback makes any later result go unreported.
        callback.clear();
    }
}
