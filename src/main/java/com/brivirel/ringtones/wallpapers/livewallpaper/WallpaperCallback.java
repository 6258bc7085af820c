/*
 * Events LiveWallpaperEngine receives from WallpaperBitmapTarget and from both broadcast
 * receivers.
 */
package com.brivirel.ringtones.wallpapers.livewallpaper;

import android.graphics.Bitmap;

public interface WallpaperCallback {

    void onBitmapLoaded(Bitmap bitmap);

    void onLoadFailed();

    void onWallpaperChangeRequested();

    void onNetworkConnected();
}
