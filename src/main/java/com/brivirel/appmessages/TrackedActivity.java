/*
 * Activity base class that reports resume and pause to AppMessagesManager, reporting pause before
 * the superclass runs.
 */
package com.brivirel.appmessages;

import android.app.Activity;

public class TrackedActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		AppMessagesManager.onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		AppMessagesManager.onActivityPaused(this);
		super.onPause();
	}
}
