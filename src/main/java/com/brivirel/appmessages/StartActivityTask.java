/*
 * Defers launching the manager's message screen with a stored intent until some thread runs this
 * task.
 */
package com.brivirel.appmessages;

import android.content.Intent;

final class StartActivityTask implements Runnable {

	final AppMessagesManager manager;
	final Intent intent;

	StartActivityTask(AppMessagesManager manager, Intent intent) {
		this.manager = manager;
		this.intent = intent;
	}

	@Override
	public final void run() {
		// Nothing starts unless an activity is resumed when this runs.
		this.manager.startMessageActivity(intent);
	}
}
