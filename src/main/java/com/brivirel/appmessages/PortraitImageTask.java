/*
 * Caches a message's portrait image on the thread that runs it; on failure it logs the URL and
 * sets the shared dataLoadFailed flag, which this task only ever sets to true.
 */
package com.brivirel.appmessages;

import java.util.concurrent.atomic.AtomicBoolean;

final class PortraitImageTask implements Runnable {
	final CampaignHandler handler;
	final CampainMessage message;
	final AtomicBoolean dataLoadFailed;

	PortraitImageTask(CampaignHandler handler, CampainMessage message, AtomicBoolean dataLoadFailed) {
		this.handler = handler;
		this.message = message;
		this.dataLoadFailed = dataLoadFailed;
	}

	@Override
	public final void run() {
		// portraitImage must be non-null here, or this throws.
		if (!ImageCache.getInstance().cacheImage(message.portraitImage.imageUrl)) {
			handler.manager.log("portrait image not cached: " + message.portraitImage.imageUrl);
			dataLoadFailed.set(true);
		}
	}
}
