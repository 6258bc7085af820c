/*
 * Reports a click for the campaign and message stored in the bundle, retrying through
 * CampaignHandler.addClick until it succeeds; it runs on the handler's single worker thread, so
 * queued impression, click and promotion tasks wait behind it.
 */
package com.brivirel.appmessages;

import android.os.Bundle;

final class AddClickRunnable implements Runnable {

	final CampaignHandler handler;
	final DeviceInfo deviceState;
	final Bundle data;
	
	AddClickRunnable(CampaignHandler handler, DeviceInfo device,
			Bundle extra) {
		this.handler = handler;
		deviceState = device;
		data = extra;
	}

	@Override
	public final void run() {
		while (true) {
			if (deviceState.isNetworkAvailable()) {
				CampainHolder holder = (CampainHolder)data
						.getParcelable("CampainHolder");
				CampainMessage message = (CampainMessage)data
						.getParcelable("CampainMessage");
				boolean addImpresionResult = handler.addClick(
						holder.id, message.id, holder.promotionAppSdkKey);
				if (addImpresionResult) {
					return;
				} else {
					try {
						Thread.sleep(180);
					} catch (InterruptedException e) {
						// An interrupt during the pause ends the task with the click unreported.
						return;
					}
				}
			}
		}
	}
}
