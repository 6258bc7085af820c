// Stand-in for MoPub's NativeAd (native ad service SDK 4.0.0, not served here): a placed ad, drawn by the app's renderer; a click opens its click URL.
package com.mopub.nativeads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.common.logging.MoPubLog;

public class NativeAd {

    public interface MoPubNativeEventListener {
        /**
         * This stub never calls onImpression, unlike MoPub, which calls it once it records an
         * impression.
         */
        void onImpression(View view);

        void onClick(View view);
    }

    private final Context context;
    private final StaticNativeAd ad;
    private final MoPubAdRenderer renderer;
    private MoPubNativeEventListener listener;

    NativeAd(Context context, StaticNativeAd ad, MoPubAdRenderer renderer) {
        this.context = context;
        this.ad = ad;
        this.renderer = renderer;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.listener = listener;
    }

    /** Drops the click handling that bind set on the view and its children. */
    public void clear(View view) {
        setOnClickListener(view, null);
    }

    View createAdView(Context context, ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    /** Sets click handling on the view and all its children, then lets the renderer draw the ad. */
    void bind(View view) {
        setOnClickListener(view, v -> handleClick(view));
        renderer.renderAdView(view, ad);
    }

    private void handleClick(View view) {
        try {
            // This stub only opens the click URL and sends no click tracking request, unlike
            // MoPub.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.clickDestinationUrl))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            MoPubLog.w("No activity opens " + ad.clickDestinationUrl, e);
        }
        if (listener != null) {
            listener.onClick(view);
        }
    }

    private static void setOnClickListener(View view, View.OnClickListener clickListener) {
        view.setOnClickListener(clickListener);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setOnClickListener(group.getChildAt(i), clickListener);
            }
        }
    }
}
