/*
 * Records a campaign as shown, saves event stats for rate campaigns, then posts message 2 with the
 * campaign and message so the handler queues an impression report.
 */
package com.brivirel.appmessages;

import android.os.Bundle;
import android.os.Message;

final class ShowCampaignRunnable implements Runnable {

	final CampaignHandler handler;
    final CampainHolder campaign;
    final CampainMessage message;
    
    ShowCampaignRunnable(CampaignHandler handler, CampainHolder mes, CampainMessage mes2){
        this.handler = handler;
        this.campaign = mes;
        this.message = mes2;
    }
    
    @Override
    public final void run() {
        handler.manager.markCampaignShown(campaign.id);
        if (campaign.campaignType == CampainType.RATE)
            handler.manager.saveEventStats();
        // The bundle keys match those AddImpressionRunnable reads back.
        Message msg = new Message();
        msg.what = 2;
        Bundle b = msg.getData();
        b.putParcelable("CampainHolder", campaign);
        b.putParcelable("CampainMessage", message);
        handler.sendMessage(msg);
    }    
}
