/*
 * Carries the success flag of a wallpaper set attempt over an in-process local broadcast:
 * sendResult posts it, and each registered instance passes it to its listener. sendResult and
 * register must use the same action string, or no result is ever delivered.
 */
package com.brivirel.ringtones.wallpapers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public final class WallpaperSetResultReceiver extends BroadcastReceiver {

    private WallpaperSetListener listener;

    public static void sendResult(Context context, boolean success) {
        Intent intent = new Intent("com.brivirel.wallpapers.receiver.WallpaperSetResultReceiver.BROADCAST");
        // A missing extra reads as false in onReceive, so it counts as a failure.
        intent.putExtra("resultExtra", success);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public WallpaperSetResultReceiver(WallpaperSetListener listener) {
        this.listener = listener;
    }

    public final void register(Context context) {
        IntentFilter filter = new IntentFilter("com.brivirel.wallpapers.receiver.WallpaperSetResultReceiver.BROADCAST");
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public final void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        // With the listener cleared, any broadcast arriving after unregister is ignored.
        listener = null;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (listener != null) {
            boolean success = intent.getBooleanExtra("resultExtra", false);

            if (success) {
                listener.onWallpaperSet();
            } else {
                listener.onWallpaperFailed();
            }
        }
    }
}
