// Stand-in for MoPub's stream placer listener (native ad service SDK 4.0.0, not served here).
package com.mopub.nativeads;

public interface MoPubNativeAdLoadedListener {
    void onAdLoaded(int position);

    void onAdRemoved(int position);
}
