/*
 * Forwards connectivity-change broadcasts to one listener while registered at runtime, calling it
 * only when a network is available. register stores the listener and subscribes, and unregister
 * must follow an earlier register.
 */
package com.brivirel.ringtones.wallpapers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.brivirel.ringtones.util.NetworkUtils;

import timber.log.Timber;

public final class ConnectivityChangeReceiver extends BroadcastReceiver {

    private ConnectivityListener listener;

    public final void register(Context context, ConnectivityListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, filter);
    }

    public final void unregister(Context context) {
        context.unregisterReceiver(this);
        // Clearing the listener turns any broadcast still in flight into a no-op in onReceive.
        listener = null;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Timber.i("Received notification about network status");
        if (NetworkUtils.isNetworkAvailable(context) && listener != null) {
            listener.onNetworkConnected();
        }
    }
}
