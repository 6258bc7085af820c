/*
 * Receives the PubNative request callbacks and records the outcome on AdManager. The start
 * callback sets loading, and both the finish and failure callbacks clear it. Only success stores
 * the ad list and the load time, while failure sets ads to null. Both outcomes call the manager's
 * listener, so the receiver has to check ads for null.
 */
package com.brivirel.ringtones.ads;

import java.util.ArrayList;
import java.util.Date;

import net.pubnative.library.model.NativeAdModel;
import timber.log.Timber;

final class AdRequestListener implements net.pubnative.library.request.AdRequestListener {

    final AdManager manager;

    AdRequestListener(AdManager manager){
        this.manager = manager;
    }

    @Override
    public final void onAdRequestStarted(net.pubnative.library.request.AdRequest adRequest) {
        Timber.d("onAdRequestStarted");
        manager.loading = true;
    }

    @Override
    public final void onAdRequestFinished(net.pubnative.library.request.AdRequest adRequest, ArrayList<? extends NativeAdModel> ads) {
        Timber.d("onAdRequestFinished");
        manager.loading = false;
        // The library's wildcard list is stored under the manager's concrete element type, and
        // every element is already a NativeAdModel.
        manager.ads = (ArrayList<NativeAdModel>) ads;
        Timber.d("games ads %s", ads.toString());
        // Only success updates this time, so after a failure lastLoaded still holds the time of
        // the last good load.
        manager.lastLoaded = new Date();
        if(manager.listener != null){
            manager.listener.onAdsReady();
        }
    }

    @Override
    public final void onAdRequestFailed(net.pubnative.library.request.AdRequest adRequest, Exception exception) {
        Timber.d("onAdRequestFailed \n"+exception.getMessage());
        manager.loading = false;
        // A failure leaves null rather than an empty list, so readers must tell "failed" apart
        // from "no ads".
        manager.ads = null;
        if(manager.listener != null){
            manager.listener.onAdsReady();
        }
    }
}
