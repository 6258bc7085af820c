/*
 * Runnable that, on run, takes a campaign id, instance id, SDK key and promotion list from its
 * Bundle and passes them to CampaignHandler.addDownload once DeviceInfo reports a network. It
 * stays in its loop until that call returns true.
 */
package com.brivirel.appmessages;

import android.os.Bundle;

final class PromotionRetryTask implements Runnable {
    final CampaignHandler service;
    final DeviceInfo state;
    final Bundle args;

    PromotionRetryTask(CampaignHandler service, DeviceInfo state, Bundle args) {
        this.service = service;
        this.state = state;
        this.args = args;
    }

    @Override
    public final void run() {
        // spins until the network is available, then retries every three minutes until the download is added
        while(true) {
            if (this.state.isNetworkAvailable()) {
                // The Bundle keys must match, spelling included, the keys used where the Bundle is
                // filled; a missing key yields 0 from getInt and null from getString.
                boolean added = this.service.addDownload(this.args.getInt("compaignID"), this.args.getInt("instanceID"), this.args.getString("promotion_app_sdk_key"), this.args.getString("promoList"));
                if (!added) {
                    try {
                        Thread.sleep(180000L);
                        continue;
                    } catch (InterruptedException ignored) {
                    }
                }

                // Reached after a successful add, or after an interrupted sleep, because the empty
                // catch falls through to here and ends the task.
                return;
            }
        }
    }
}
