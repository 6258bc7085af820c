/*
 * Logs each attribution update from Adjust and passes its campaign name to ApiClient, with the
 * application instance as context.
 */
package com.brivirel.ringtones;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;
import com.brivirel.appmessages.ApiClient;

import timber.log.Timber;

final class AttributionListener implements OnAttributionChangedListener {
    final RingtonesApp app;

    AttributionListener(RingtonesApp app) {
        this.app = app;
    }

    @Override
    public final void onAttributionChanged(AdjustAttribution attribution) {
        // Timber.tag applies only to the next logging call, which here is the first w line.
        Timber.tag("AdjustHelper");
        Timber.w("attribution: " + attribution);
        Timber.w("attribution.campaign: " + attribution.campaign);
        Timber.w("attribution.network: " + attribution.network);
        // A null or empty campaign is recorded as "Organic".
        ApiClient.setAttributionCampaign(RingtonesApp.getInstance(), attribution.campaign != null && attribution.campaign.length() > 0 ? attribution.campaign : "Organic");
    }
}
