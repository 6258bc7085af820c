/*
 * Acts as a one-shot retry: once enabled, the first broadcast it gets that finds a network starts
 * the random wallpaper service immediately and disables this receiver again. Without a network it
 * stays enabled for the next broadcast.
 */
package com.brivirel.ringtones.wallpapers.receiver;

import android.content.Context;
import android.content.Intent;

import com.brivirel.ringtones.util.NetworkUtils;
import com.brivirel.ringtones.wallpapers.service.SetRandomWallpaperService;

import timber.log.Timber;

public class ConnectionStatusReceiver extends ComponentToggleReceiver {

    private static final String TAG = ConnectionStatusReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.v("Received notification about network status");
        if (NetworkUtils.isNetworkAvailable(context)) {
            SetRandomWallpaperService.startNow(context);

            disableReceiver(context, getClass());
        }
    }
}
