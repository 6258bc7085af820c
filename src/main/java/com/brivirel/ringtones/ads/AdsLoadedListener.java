/*
 * Called after each ad request ends, whether it succeeded or failed.
 */
package com.brivirel.ringtones.ads;

public interface AdsLoadedListener {
    public void onAdsReady();
}
