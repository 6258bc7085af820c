/*
 * Callbacks for native ad events; DismissClickListener fires onAdDismissed after it removes the ad
 * view.
 */
package com.brivirel.ringtones.wallpapers.ads;

public interface NativeAdListener {

    void onAdSlotChanged(int slot);
    void onAdDismissed();
}
