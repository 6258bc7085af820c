/*
 * Broadcast receiver that registers itself for the CHANGE_WALL action when constructed and enables
 * the random wallpaper alarm. It forwards each matching broadcast to its WallpaperCallback as a
 * wallpaper change request. The creator must unregister it from the same context, as
 * LiveWallpaperEngine.onDestroy does.
 */
package com.brivirel.ringtones.wallpapers.livewallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brivirel.ringtones.wallpapers.receiver.ComponentToggleReceiver;
import com.brivirel.ringtones.wallpapers.receiver.RandomWallpaperAlarmReceiver;

public final class ChangeWallpaperReceiver extends ComponentToggleReceiver {

    private WallpaperCallback callback;

    public ChangeWallpaperReceiver(Context context,
                                   WallpaperCallback callback) {
        this.callback = callback;
        timber.log.Timber.d("setAlarm");
        String action = "com.brivirel.wallpapers.livewallpaper.CHANGE_WALL";
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        // Registered at runtime, so it receives broadcasts only while it stays registered with
        // this context.
        context.registerReceiver(this, filter);
        RandomWallpaperAlarmReceiver.enableAlarm(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        timber.log.Timber.d("Received notification change wallpaper");
        switch (intent.getAction()) {
            case "com.brivirel.wallpapers.livewallpaper.CHANGE_WALL":
                if (callback != null) {
                    callback.onWallpaperChangeRequested();
                }
                break;
        }
    }
}
