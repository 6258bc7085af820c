/*
 * Dialog button handler that dismisses the dialog first and then calls the activity's
 * onDismissUri, whichever button was pressed.
 */
package com.brivirel.appmessages;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final AppMessagesActivity activity;
	DismissClickListener(AppMessagesActivity activity) {
		this.activity = activity;
	}
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.onDismissUri();
    }
}
