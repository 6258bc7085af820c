/*
 * Caches a message's landscape image on the thread that runs it; on failure it logs the URL and
 * sets the shared dataLoadFailed flag, which this task only ever sets to true.
 */
package com.brivirel.appmessages;

import java.util.concurrent.atomic.AtomicBoolean;

final class LandscapeImageTask implements Runnable {
	final CampaignHandler handler;
	final CampainMessage message;
	final AtomicBoolean dataLoadFailed;

	LandscapeImageTask(CampaignHandler handler, CampainMessage message, AtomicBoolean dataLoadFailed) {
		this.handler = handler;
		this.message = message;
		this.dataLoadFailed = dataLoadFailed;
	}

	@Override
	public final void run() {
		// landscapeImage must be non-null here, or this throws.
		if (!ImageCache.getInstance().cacheImage(message.landscapeImage.imageUrl)) {
			handler.manager.log("landscape image not cached: " + message.landscapeImage.imageUrl);
			dataLoadFailed.set(true);
		}
	}
}
