/*
 * Dialog button handler that calls the activity's onActionUri on any press, just as the other
 * action listeners do; it does not dismiss the dialog and does not read which button was pressed.
 */
package com.brivirel.appmessages;

import android.content.DialogInterface;

final class ActionDismissListener implements DialogInterface.OnClickListener {
	final AppMessagesActivity activity;
	ActionDismissListener(AppMessagesActivity activity) {
		this.activity = activity;
	}
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	activity.onActionUri();
    }
}
