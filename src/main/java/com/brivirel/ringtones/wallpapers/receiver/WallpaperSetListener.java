/*
 * Receives the outcome of one wallpaper set attempt, either success or failure.
 */
package com.brivirel.ringtones.wallpapers.receiver;

public interface WallpaperSetListener {
    void onWallpaperSet();

    void onWallpaperFailed();
}
