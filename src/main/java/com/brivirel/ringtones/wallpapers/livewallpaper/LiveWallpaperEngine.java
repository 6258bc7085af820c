/*
 * Fetches a wallpaper list over the network, picks a random image from the user's chosen category,
 * and loads it with Glide at a size fitted to the device. The image is drawn by runnables posted
 * to a handler, which scroll it for parallax. Until a download arrives, the engine shows a bundled
 * placeholder or loads the URL a preview engine left in
 * DynamicWallpaperService.pendingWallpaperUrl. A request failure reported as "Network is not
 * available", and any Glide load failure, registers a NetworkChangeReceiver that requests again on
 * reconnection, and ChangeWallpaperReceiver broadcasts trigger new random picks. onDestroy removes
 * the receivers, the queued runnables and the request manager, and cancels or keeps the random
 * alarm depending on a preference.
 */
package com.brivirel.ringtones.wallpapers.livewallpaper;

import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.support.v4.util.Pair;
import android.support.v7.preference.PreferenceManager;
import android.view.SurfaceHolder;

import com.brivirel.ringtones.data.Category;
import com.brivirel.ringtones.data.WallpapersResponse;
import com.brivirel.ringtones.network.SpiceNetworkService;
import com.brivirel.ringtones.network.WallpapersRequest;
import com.brivirel.ringtones.wallpapers.receiver.RandomWallpaperAlarmReceiver;
import com.brivirel.ringtones.wallpapers.util.WallpaperUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.flurry.android.FlurryAgent;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.ringtonesapp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import timber.log.Timber;

/**
 * Engine for handling events during the lifecycle of a live wallpaper.
 */
final class LiveWallpaperEngine extends WallpaperService.Engine implements WallpaperCallback, RequestListener {

    final DynamicWallpaperService service;
    /**
     * Package-visible so RefreshRunnable can stop it; requestWallpapers starts it on demand, and
     * it is stopped after each success and on destroy.
     */
    SpiceManager spiceManager = new SpiceManager(
            SpiceNetworkService.class);
    /**
     * Bound to the thread that constructs the engine, so all three runnables run there one at a
     * time.
     */
    private final Handler handler = new Handler();
    /**
     * Zero until onSurfaceChanged, in which case the translate spans the full bitmap width.
     */
    int surfaceWidth;
    /**
     * Horizontal scroll fraction from onOffsetsChanged; it stays 0 without parallax, so the bitmap
     * is drawn from its left edge.
     */
    float offset;
    private final Runnable drawRunnable = new DrawRunnable(this);
    private final Runnable offsetRunnable = new OffsetRunnable(this);
    private final Runnable refreshRunnable = new RefreshRunnable(this);
    private String wallpaperUrl;
    /**
     * Set by DrawRunnable from the current bitmap and read by OffsetRunnable.
     */
    int bitmapWidth;
    private NetworkChangeReceiver networkReceiver;
    /**
     * Null until the placeholder or a download is assigned; both draw runnables return early while
     * it is null.
     */
    Bitmap bitmap;
    private ChangeWallpaperReceiver changeWallpaperReceiver;
    /**
     * Kept so onDestroy can clear its weak callback, which stops late Glide results from reaching
     * this engine.
     */
    private WallpaperBitmapTarget bitmapTarget;
    /**
     * Read once from use_parallax (default true); a later change to the preference affects only a
     * newly created engine.
     */
    private boolean useParallax;

    Paint paint;

    LiveWallpaperEngine(DynamicWallpaperService service) {
        // Engine is an inner class of WallpaperService, so the outer service instance must qualify
        // the super constructor call.
        service.super();
        Timber.d("Engine constructor");
        this.service = service;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(service);
        useParallax = preferences.getBoolean("use_parallax", true);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public final void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);

        Timber.d("onCreate");
        // Constructing the receiver also registers it and enables the random wallpaper alarm.
        changeWallpaperReceiver = new ChangeWallpaperReceiver(service, this);

        boolean isPreview = isPreview();
        Map<String, String> params = new HashMap<>();
        // Tags the analytics event with whether this engine backs a preview or the wallpaper that
        // was set.
        params.put("stage", isPreview ? "preview" : "set");
        FlurryAgent.logEvent("live_wallpaper", params);
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        Timber.d("onVisibilityChanged " + visible);
    }

    /**
     * Call drawing because a new surface needs drawing.
     *
     * @param holder wallpaper's holder.
     */
    @Override
    public final void onSurfaceCreated(SurfaceHolder holder) {
        super.onSurfaceCreated(holder);
        Timber.d("onSurfaceCreated");

        // There are three cases. An existing bitmap is simply redrawn. With no pending URL, a
        // placeholder is drawn and a fresh list is requested. Otherwise the URL a preview left
        // behind is loaded directly, with no list request.
        if (bitmap != null) {
            handler.post(drawRunnable);
            return;
        } else if (DynamicWallpaperService.pendingWallpaperUrl == null) {
            bitmap = BitmapFactory.decodeResource(service.getResources(), R.drawable.bg_app_transparent);
            // In preview the placeholder is center-cropped to the non-parallax wallpaper width and
            // the desired minimum height.
            if (isPreview()){
                int bitmapWidth = WallpaperUtils.getWallpaperWidth(service, false);
                int deviceHeight = WallpaperManager.getInstance(service).getDesiredMinimumHeight();
                bitmap = TransformationUtils.centerCrop(null, bitmap, bitmapWidth, deviceHeight);
            }
            handler.post(drawRunnable);
            requestWallpapers();
        } else {
            wallpaperUrl = DynamicWallpaperService.pendingWallpaperUrl;
            // Cleared so the URL is used once; a later engine without a bitmap falls back to the
            // placeholder path.
            DynamicWallpaperService.pendingWallpaperUrl = null;
            loadWallpaper(wallpaperUrl, useParallax);
        }
    }

    /**
     * Make note of the new surface width.
     *
     * @param holder wallpaper's holder.
     * @param format format of the new surface.
     * @param width  width of the new surface.
     * @param height height of the new surface.
     */
    @Override
    public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Timber.d("onSurfaceChanged " + width + " " + height + " f " + format);
        // Recorded so the parallax translate uses the real surface width.
        surfaceWidth = width;
        super.onSurfaceChanged(holder, format, width, height);
    }

    /**
     * Re-draw the background at the new x when parallax is enabled.
     *
     * @param xOffset       new x offset.
     * @param yOffset       new y offset.
     */
    @Override
    public final void onOffsetsChanged(float xOffset, float yOffset,
                                       float xOffsetStep, float yOffsetStep,
                                       int xPixelOffset, int yPixelOffset) {
        Timber.d("onOffsetsChanged " + xOffset);
        // Without parallax, scroll changes neither update offset nor redraw.
        if(useParallax) {
            offset = xOffset;
            handler.post(offsetRunnable);
        }
    }

    @Override
    public final void onSurfaceDestroyed(SurfaceHolder holder) {
        super.onSurfaceDestroyed(holder);
        Timber.d("onSurfaceDestroyed");
    }

    /**
     * Clean up callbacks, receivers and the request manager.
     */
    @Override
    public final void onDestroy() {
        Timber.d("onDestroy");
        // Queued runnables are removed so none runs after teardown.
        handler.removeCallbacks(refreshRunnable);
        handler.removeCallbacks(drawRunnable);
        handler.removeCallbacks(offsetRunnable);

        if(bitmapTarget != null){
            // Clearing the target's weak reference makes later Glide results for this engine be
            // dropped.
            bitmapTarget.callback.clear();
            bitmapTarget = null;
        }
        unregisterNetworkReceiver();

        if(changeWallpaperReceiver != null){
            Timber.d("unregisterReceiver");
            service.unregisterReceiver(changeWallpaperReceiver);
            changeWallpaperReceiver = null;
        }

        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        // Preview engines leave the alarm alone. For the applied wallpaper, should_disable_random
        // (default true) cancels the alarm; when it is false, the alarm is kept and
        // WallpaperUtils.setShouldDisableRandom is called with true instead.
        if (!isPreview()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext());
            boolean isDisableRandom = preferences.getBoolean("should_disable_random", true);

            if (isDisableRandom) {
                RandomWallpaperAlarmReceiver.cancelAlarm(service.getApplicationContext());
            } else {
                WallpaperUtils.setShouldDisableRandom(service.getApplicationContext(), true);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBitmapLoaded(Bitmap loadedBitmap) {
        Timber.d("onBitmapChanged");

        if (isPreview()) {
            // A preview stores its URL so that a later engine whose surface is created without a
            // bitmap loads the same image.
            DynamicWallpaperService.pendingWallpaperUrl = wallpaperUrl;
        }

        bitmap = loadedBitmap;
        handler.post(drawRunnable);
    }

    @Override
    public void onLoadFailed() {
        // Load failures wait for connectivity; onNetworkConnected then requests a fresh list
        // rather than retrying this URL.
        registerNetworkReceiver();
    }

    @Override
    public void onWallpaperChangeRequested() {
        requestWallpapers();
    }

    @Override
    public void onNetworkConnected() {
        // The receiver is dropped first, so one reconnection triggers one request.
        unregisterNetworkReceiver();
        requestWallpapers();
    }

    @Override
    public final void onRequestFailure(SpiceException exception) {
        Timber.d("onFailure");
        // Only this exact message leads to a retry: the engine reattaches as listener to any
        // pending request under the same cache key and waits for connectivity. Other failures end
        // here after logging.
        if (exception.getMessage().equals("Network is not available")) {
            spiceManager.addListenerIfPending(WallpapersResponse.class, WallpapersRequest.getCacheKey(), this);
            registerNetworkReceiver();
        }
    }

    @Override
    public final void onRequestSuccess(Object o) {
        WallpapersResponse response = (WallpapersResponse) o;
        Timber.d("onRequestSuccess ");

        if (response != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
            // The preference holds a numeric string, which is parsed into a category index.
            String preferenceCategory = prefs.getString(service.getString(R.string.pref_category), "2131230837");
            Category category = Category.forIndex(Integer.parseInt(preferenceCategory));

            List<Integer> imageIds = response.categories.getIdsForCategory(category);
            // Reset first, so an empty or missing id list leaves wallpaperUrl null instead of
            // keeping the previous one.
            this.wallpaperUrl = null;
            if (imageIds != null && !imageIds.isEmpty()) {
                // Uniform pick: with 5 ids, nextInt(5) yields an index from 0 to 4.
                int index = new Random().nextInt(imageIds.size());
                this.wallpaperUrl = response.getImageUrl(imageIds.get(index));
            }

            Timber.d("Wall url: " + wallpaperUrl);
            loadWallpaper(this.wallpaperUrl, useParallax);
        }
        // Posted even when the response is null, so the manager is stopped after every successful
        // request.
        handler.post(refreshRunnable);
    }

    private void requestWallpapers() {
        // Started on demand, since RefreshRunnable stops it after each success.
        if (!spiceManager.isStarted()) {
            spiceManager.start(service);
        }
        Timber.d("Send request");

        Pair<Integer, Integer> wallpaperSize = WallpaperUtils.getWallpaperSize(service);
        WallpapersRequest request = new WallpapersRequest(wallpaperSize.first, wallpaperSize.second);
        String cacheKey = WallpapersRequest.getCacheKey();
        // Cached under one shared key with a one-hour expiry, so repeated requests within that
        // hour can be answered from the cache.
        spiceManager.execute(request, cacheKey, DurationInMillis.ONE_HOUR, LiveWallpaperEngine.this);
    }

    private void loadWallpaper(String wallpaperUrl, boolean useParallax) {
        // The width is capped at the desired height, then raised to it when parallax is on, so
        // with parallax the target is always square. For a height of 1920, a width of 2160 gives
        // 1920 either way, and a width of 1080 becomes 1920 only with parallax. Previews override
        // the width with the non-parallax width.
        int bitmapWidth = WallpaperUtils.getWallpaperWidth(service, useParallax);
        int deviceHeight = WallpaperManager.getInstance(service).getDesiredMinimumHeight();
        if(bitmapWidth > deviceHeight){
            bitmapWidth = deviceHeight;
        }

        if(useParallax && bitmapWidth < deviceHeight){
            bitmapWidth = deviceHeight;
        }

        if(isPreview()){
            bitmapWidth = WallpaperUtils.getWallpaperWidth(service, false);
        }
        // Each load replaces the previous target, so onDestroy clears only the latest; Glide
        // center-crops to the target's size and disk-caches both source and result.
        bitmapTarget = new WallpaperBitmapTarget(this, bitmapWidth, deviceHeight);
        Glide.with(service).load(wallpaperUrl).asBitmap().centerCrop()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(bitmapTarget);
    }

    private void registerNetworkReceiver() {
        // The receiver registers itself on construction. onNetworkConnected or onDestroy
        // unregisters it, and so does the next failure before it makes a new one.
        unregisterNetworkReceiver();
        networkReceiver = new NetworkChangeReceiver(service, this);
    }

    private void unregisterNetworkReceiver() {
        // The null check lets this be called repeatedly from reconnection, re-registration and
        // onDestroy.
        if (networkReceiver != null) {
            service.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }
}
