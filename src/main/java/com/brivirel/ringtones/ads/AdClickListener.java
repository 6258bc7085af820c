/*
 * Handles a click on an ad's install button by sending an Adjust tracking event tagged with the
 * pubnative network and the native type, then opening the click URL of the ad whose position the
 * button carries as its tag.
 */
package com.brivirel.ringtones.ads;

import android.view.View;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import net.pubnative.library.model.NativeAdModel;

final class AdClickListener implements View.OnClickListener {

    final AdAdapter adapter;

    AdClickListener(AdAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        AdjustEvent adjustEvent = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
        adjustEvent.addCallbackParameter("adNetwork", "pubnative");
        adjustEvent.addCallbackParameter("adType", "native");
        Adjust.trackEvent(adjustEvent);
        // onBindViewHolder set the tag, so this is the index of the ad in the adapter's ads list.
        int position = (Integer) v.getTag();
        NativeAdModel model = adapter.ads.get(position);
        AdManager.openUrl(model.click_url, v.getContext());

    }
}
