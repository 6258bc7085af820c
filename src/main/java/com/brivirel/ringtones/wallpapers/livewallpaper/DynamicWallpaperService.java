/*
 * Wallpaper service that creates a LiveWallpaperEngine for each request. pendingWallpaperUrl is a
 * static hand-off: a preview engine sets it and the next engine's onSurfaceCreated consumes it.
 */
package com.brivirel.ringtones.wallpapers.livewallpaper;

import android.service.wallpaper.WallpaperService;

public class DynamicWallpaperService extends WallpaperService {

    private static final String TAG = DynamicWallpaperService.class.getSimpleName();

    static String pendingWallpaperUrl = null;

    /**
     * Called to create an engine.
     */
    @Override
    public Engine onCreateEngine() {
        return new LiveWallpaperEngine(this);
    }
}
