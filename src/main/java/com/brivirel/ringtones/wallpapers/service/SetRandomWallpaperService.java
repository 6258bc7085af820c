/*
 * Fetches the wallpaper catalogue on each start and hands a randomly picked image of the preferred
 * category to SetWallpaperIntentService. It then waits for that service's result broadcast before
 * stopping itself. The static starters differ only in the parallax and retry flags they put on the
 * intent. The request runs through a SpiceManager started in onStartCommand and stopped in
 * onDestroy. When no catalogue arrives or setting fails, a retrying start enables
 * ConnectionStatusReceiver, so a later connection triggers another attempt.
 */
package com.brivirel.ringtones.wallpapers.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.util.Pair;
import android.support.v7.preference.PreferenceManager;

import com.brivirel.ringtones.data.Category;
import com.brivirel.ringtones.data.WallpapersResponse;
import com.brivirel.ringtones.network.SpiceNetworkService;
import com.brivirel.ringtones.network.WallpapersRequest;
import com.brivirel.ringtones.wallpapers.receiver.ConnectionStatusReceiver;
import com.brivirel.ringtones.wallpapers.receiver.WallpaperSetListener;
import com.brivirel.ringtones.wallpapers.receiver.WallpaperSetResultReceiver;
import com.brivirel.ringtones.wallpapers.util.WallpaperUtils;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.ringtonesapp.R;

import java.util.List;
import java.util.Random;

import timber.log.Timber;

public class SetRandomWallpaperService extends Service implements WallpaperSetListener, RequestListener {

    public static final String TAG = SetRandomWallpaperService.class.getSimpleName();

    private SpiceManager spiceManager;

    /**
     * Non-null only once a catalogue has arrived; through it the set result comes back to this
     * service.
     */
    private WallpaperSetResultReceiver resultReceiver;

    /**
     * Static so the starters can tell whether an instance exists; it is set on each start command
     * and cleared in onDestroy.
     */
    private static boolean running;
    private boolean useParallax;
    /**
     * True only for startPending, which the alarm uses. A failed attempt then enables the
     * connectivity retry, and because that retry starts through startNow, retries do not chain.
     */
    private boolean retryOnConnect;

    public SetRandomWallpaperService() {
        spiceManager = new SpiceManager(SpiceNetworkService.class);
    }

    public static boolean isRunning() {
        return running;
    }

    public static void startPending(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Parallax defaults to on when the preference was never stored.
        boolean useParallax = prefs.getBoolean("use_parallax", true);

        restartService(context, useParallax, true);
    }

    public static void startNow(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean useParallax = prefs.getBoolean("use_parallax", true);

        restartService(context, useParallax, false);
    }

    public static void startWithParallax(Context context, final boolean useParallax) {
        restartService(context, useParallax, false);
    }

    private static void restartService(Context context, boolean useParallax, boolean retryOnConnect) {
        Intent intent = new Intent(context, SetRandomWallpaperService.class);
        intent.putExtra("parallax", useParallax);
        intent.putExtra("pending", retryOnConnect);
        if (isRunning()) {
            context.stopService(intent);
        }
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;

        // A sticky restart after the process was killed delivers a null intent, so no request is
        // sent and the instance sits idle with running set.
        if (intent != null) {
            useParallax = intent.getBooleanExtra("parallax", false);
            retryOnConnect = intent.getBooleanExtra("pending", false);

            if (!spiceManager.isStarted()) {
                spiceManager.start(this);
            }

            Timber.d("Send request");
            Pair<Integer, Integer> wallParams = WallpaperUtils.getWallpaperSize(this);
            WallpapersRequest request = new WallpapersRequest(wallParams.first, wallParams.second);
            String lastCacheKey = WallpapersRequest.getCacheKey();
            // A result cached under the request's key is reused for up to one hour instead of
            // fetching again. The answer arrives in onRequestSuccess or onRequestFailure.
            spiceManager.execute(request, lastCacheKey, DurationInMillis.ONE_HOUR, this);
        }

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        // Stopped while waiting for the set result: the receiver goes with the service.
        if (resultReceiver != null) {
            resultReceiver.unregister(this);
        }
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onRequestFailure(SpiceException exception) {
        Timber.d("onRequestFailure");
        // Without network, also listen to a request still pending under the same key
        if (exception.getMessage().equals("Network is not available")) {
            spiceManager.addListenerIfPending(WallpapersResponse.class,
                    WallpapersRequest.getCacheKey(), this);
        }
        // The attempt ends as with no response: the result is sent, and a pending start waits for
        // the network through ConnectionStatusReceiver.
        onRequestSuccess(null);
    }

    @Override
    public final void onRequestSuccess(Object data) {
        WallpapersResponse response = (WallpapersResponse) data;
        Timber.d("onRequestSuccess " + response);
        if (response != null) {
            // Registered before the set service starts, so its result broadcast cannot arrive
            // unheard.
            resultReceiver = new WallpaperSetResultReceiver(this);
            resultReceiver.register(this);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String categoryPref = prefs.getString(getString(R.string.pref_category),
                    "2131230837");

            // The category preference stores an index as a numeric string, which Category.forIndex
            // resolves.
            int categoryIndex = Integer.parseInt(categoryPref);
            List<Integer> images = response.categories.getIdsForCategory(Category.forIndex(categoryIndex));

            String imageUrl = null;
            if (images != null && !images.isEmpty()) {
                // The pick is uniform: with 5 ids, nextInt(5) yields an index from 0 to 4.
                imageUrl = response.getImageUrl(images.get(new Random().nextInt(images.size())));
            }

            // saveImage is false here, so random wallpapers are never written to the gallery.
            SetWallpaperIntentService.startWallpaperSet(this, imageUrl, useParallax, false);
        } else {
            // No catalogue: the failure is broadcast to any other result listeners, since this
            // service registered none on this path, and the service stops.
            if (retryOnConnect) {
                ConnectionStatusReceiver.enableReceiver(this, ConnectionStatusReceiver.class);
            }

            WallpaperSetResultReceiver.sendResult(this, false);
            stopSelf();
        }
    }

    @Override
    public final void onWallpaperSet() {
        unregisterResultReceiver();

        stopSelf();
    }

    @Override
    public final void onWallpaperFailed() {
        unregisterResultReceiver();

        if (retryOnConnect) {
            ConnectionStatusReceiver.enableReceiver(this, ConnectionStatusReceiver.class);
        }

        stopSelf();
    }

    private void unregisterResultReceiver() {
        // Reached only from the set-result callbacks, which fire only through the receiver created
        // in onRequestSuccess, so it is non-null here.
        resultReceiver.unregister(this);
    }
}
