/*
 * Click handler for a view that forwards every click to the activity's onActionUri, whichever view
 * was clicked.
 */
package com.brivirel.appmessages;

import android.view.View;

final class ActionButtonListener implements View.OnClickListener {
	final AppMessagesActivity activity;
	ActionButtonListener(AppMessagesActivity activity) {
		this.activity = activity;
	}
    @Override
    public final void onClick(View v) {
    	activity.onActionUri();
    }
}
