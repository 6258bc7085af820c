// Stand-in for MoPub's stream ad placer (native ad service SDK 4.0.0, not served here): places the ads of http://ads.example/ads.json in a stream.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.common.logging.MoPubLog;

import example.ads.AdFeed;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MoPubStreamAdPlacer {

    /** Ad positions: the first at START_POSITION, then one every REPEAT_INTERVAL positions. */
    static final int START_POSITION = 2;
    /**
     * Positions are fixed here; MoPub's placer built with only a context takes them from the
     * server's positioning for the ad unit.
     */
    static final int REPEAT_INTERVAL = 5;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MoPubAdRenderer> renderers = new ArrayList<>();
    private final List<StaticNativeAd> loadedAds = new ArrayList<>();
    private final TreeMap<Integer, NativeAd> placedAds = new TreeMap<>();
    private MoPubNativeAdLoadedListener adLoadedListener;
    private int itemCount;
    private int rangeStart;
    private int rangeEnd = -1;
    private int nextAd;
    private boolean placementPending;
    /** Counts loads and destroys, so that the answer of an older load is dropped. */
    private int generation;

    private final Runnable placement = () -> {
        placementPending = false;
        placeAds();
    };

    public MoPubStreamAdPlacer(Context context) {
        this.context = context;
    }

    public void registerAdRenderer(MoPubAdRenderer adRenderer) {
        renderers.add(adRenderer);
    }

    public void setAdLoadedListener(MoPubNativeAdLoadedListener listener) {
        adLoadedListener = listener;
    }

    /** Fetches the ads; when they come, the ads placed before are removed and the new ones placed in the last range asked for. */
    public void loadAds(final String adUnitId, Object requestParameters) {
        // adUnitId only names the log line and requestParameters is ignored here; MoPub's placer
        // sends them with its ad request.
        final int load = ++generation;
        AdFeed.fetch(new AdFeed.Callback() {
            @Override
            public void onAds(JSONArray ads) {
                if (load != generation) {
                    return;
                }
                removeAds();
                loadedAds.clear();
                nextAd = 0;
                for (int i = 0; i < ads.length(); i++) {
                    loadedAds.add(new StaticNativeAd(ads.optJSONObject(i)));
                }
                placeAds();
            }

            @Override
            public void onError(Exception e) {
                MoPubLog.w("No ads for " + adUnitId, e);
            }
        });
    }

    public void setItemCount(int originalCount) {
        itemCount = originalCount;
    }

    /** Places ads in the positions from startPosition to endPosition, later on the main thread. */
    public void placeAdsInRange(int startPosition, int endPosition) {
        rangeStart = startPosition;
        rangeEnd = endPosition;
        if (!placementPending) {
            placementPending = true;
            handler.post(placement);
        }
    }

    public boolean isAd(int position) {
        return placedAds.containsKey(position);
    }

    public View getAdView(int position, View convertView, ViewGroup parent) {
        NativeAd nativeAd = placedAds.get(position);
        if (nativeAd == null) {
            return null;
        }
        View view = convertView != null ? convertView : nativeAd.createAdView(context, parent);
        nativeAd.bind(view);
        return view;
    }

    public Object getAdData(int position) {
        return placedAds.get(position);
    }

    public void destroy() {
        generation++;
        handler.removeCallbacks(placement);
        placementPending = false;
        placedAds.clear();
        loadedAds.clear();
    }

    private void placeAds() {
        if (loadedAds.isEmpty()) {
            return;
        }
        // The listener may ask for another range meanwhile: this pass keeps the one it started with
        int end = Math.min(rangeEnd, itemCount - 1);
        for (int p = Math.max(rangeStart, START_POSITION); p <= end; p++) {
            if ((p - START_POSITION) % REPEAT_INTERVAL != 0 || placedAds.containsKey(p)) {
                continue;
            }
            StaticNativeAd ad = loadedAds.get(nextAd++ % loadedAds.size());
            for (MoPubAdRenderer renderer : renderers) {
                if (renderer.supports(ad)) {
                    placedAds.put(p, new NativeAd(context, ad, renderer));
                    if (adLoadedListener != null) {
                        adLoadedListener.onAdLoaded(p);
                    }
                    break;
                }
            }
        }
    }

    private void removeAds() {
        while (!placedAds.isEmpty()) {
            int position = placedAds.pollFirstEntry().getKey();
            if (adLoadedListener != null) {
                adLoadedListener.onAdRemoved(position);
            }
        }
    }
}
