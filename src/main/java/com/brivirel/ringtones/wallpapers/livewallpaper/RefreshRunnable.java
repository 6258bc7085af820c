/*
 * Stops the engine's request manager if it is running; it is posted after each successful list
 * request, so the manager runs only while a request is in progress.
 */
package com.brivirel.ringtones.wallpapers.livewallpaper;

final class RefreshRunnable implements Runnable {
    final LiveWallpaperEngine engine;

    RefreshRunnable(LiveWallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        if (engine.spiceManager.isStarted()) {
            engine.spiceManager.shouldStop();
        }
    }
}
