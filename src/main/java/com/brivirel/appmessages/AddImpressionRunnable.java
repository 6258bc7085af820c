/*
 * Reports an impression for the campaign and message in the bundle through
 * CampaignHandler.addImpression, repeating while the network is reported available until the
 * server answers with no error.
 */
package com.brivirel.appmessages;

import android.os.Bundle;

final class AddImpressionRunnable implements Runnable {

	final CampaignHandler handler;
	final DeviceInfo deviceState;
	final Bundle data;
	
	AddImpressionRunnable(CampaignHandler handler, DeviceInfo device,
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
				boolean addImpresionResult = handler.addImpression(
						holder.id, message.id);
				if (addImpresionResult) {
					return;
				} else {
					try {
						Thread.sleep(180);
					} catch (InterruptedException e) {
						// An interrupt while pausing between attempts drops the impression for
						// good.
						return;
					}
				}
			}
		}
	}
}
