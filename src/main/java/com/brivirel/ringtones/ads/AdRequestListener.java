package com.brivirel.ringtones.ads;

import java.util.ArrayList;
import java.util.Date;

import net.pubnative.library.model.NativeAdModel;

/**
 * Receives the callbacks for the request started in AdManager.loadAds. Every outcome clears
 * loading and notifies the listener.
 */
final class AdRequestListener implements net.pubnative.library.b.d_2 {

    final AdManager manager;

    AdRequestListener(AdManager manager){
        this.manager = manager;
    }

    @Override
    public final void onAdRequestStarted(net.pubnative.library.b.a_2 adRequest) {
        d.a.a_2.b("onAdRequestStarted");
        manager.loading = true;
    }

    @Override
    public final void onAdRequestFinished(net.pubnative.library.b.a_2 adRequest, ArrayList<? extends NativeAdModel> ads) {
        d.a.a_2.b("onAdRequestFinished");
        manager.loading = false;
        // Replaces the previous list rather than adding to it.
        manager.ads = (ArrayList<NativeAdModel>) ads;
        d.a.a_2.b("games ads %s", ads.toString());
        manager.lastLoaded = new Date();
        if(manager.listener != null){
            manager.listener.onAdsReady();
        }
    }

    @Override
    public final void onAdRequestFailed(net.pubnative.library.b.a_2 adRequest, Exception exception) {
        d.a.a_2.b("onAdRequestFailed \n"+exception.getMessage());
        manager.loading = false;
        // On failure ads becomes null and lastLoaded keeps its old value, so listeners must handle
        // a null list.
        manager.ads = null;
        if(manager.listener != null){
            manager.listener.onAdsReady();
        }
    }
}
