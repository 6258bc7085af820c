package com.brivirel.appmessages;

import com.brivirel.appmessages.util.AdvertisingIdHelper;

/**
 * Holds the initiated monitor for its whole run. Callers of waitForInit therefore block until it
 * finishes.
 */
final class InitializationTask implements Runnable {

	final AppMessagesManager manager;

	InitializationTask(AppMessagesManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {

		/*
		 * The advertisingId is obtained before the storage is created,
		 * and the storage before the app revision check.
		 */
		synchronized (this.manager.initiated) {

			// Lets onActivityResumed skip starting another initialization thread while this one
			// runs.
			this.manager.initializing = true;

			// Init ImageCache
			ImageCache.init(manager.context);

			// Save advertisingId
			if (AppMessagesManager.advertisingId == null) {
				try {
					AppMessagesManager.advertisingId = AdvertisingIdHelper.getInfo(this.manager.context).key;
				} catch (Exception e) {
					AppMessagesManager.advertisingId = null;
					this.manager.log("could not obtain advertisingId: ");
				}
			}

			// Storage must exist before checkAppRevision reads it. initiated is set only if both
			// steps succeed.
			try {
				// Init storage
				this.manager.storage = new SecureStorage(this.manager, this.manager.handler);
				// Init app revision
				this.manager.checkAppRevision();
				// Set initialized state 
				this.manager.initiated.set(true);
			} catch (Exception e) {
				this.manager.log(e.toString());
			}
			// Runs even when initialization failed, so waiters wake and recheck initiated.
			this.manager.initializing = false;
			this.manager.initiated.notifyAll();
		}
	}
}
