/*
 * Dialog button handler that forwards any button press to the activity's onActionUri, ignoring
 * both the dialog and the button index.
 */
package com.brivirel.appmessages;

import android.content.DialogInterface;

final class ActionDialogListener implements DialogInterface.OnClickListener {
	final AppMessagesActivity activity;
	ActionDialogListener(AppMessagesActivity activity) {
		this.activity = activity;
	}
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	activity.onActionUri();
    }
}
