/*
 * Receiver that registers itself for connectivity-change broadcasts when constructed. Whenever one
 * arrives while NetworkUtils reports a network, it calls onNetworkConnected on its callback. It
 * keeps firing until the owner unregisters it, which LiveWallpaperEngine does on the first
 * callback.
 */
package com.brivirel.ringtones.wallpapers.livewallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.brivirel.ringtones.util.NetworkUtils;

public final class NetworkChangeReceiver extends BroadcastReceiver {

    private WallpaperCallback callback;

    public NetworkChangeReceiver(Context context,
                                 WallpaperCallback callback) {
        this.callback = callback;
        context.registerReceiver(this, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        timber.log.Timber.v("Received notification about network status", new Object[0]);
        if (NetworkUtils.isNetworkAvailable(context) && callback != null) {
            callback.onNetworkConnected();
        }
    }
}
