/*
 * Dialog button handler that closes the message: it marks the session as rated, then runs
 * beforeFinish and finishes the activity.
 */
package com.brivirel.appmessages;

import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener {
	final AppMessagesActivity activity;
	CloseClickListener(AppMessagesActivity activity) {
		this.activity = activity;
	}
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // getInstance may return null, so the rated flag is recorded only when a session exists,
        // but the activity finishes either way.
        AppMessagesManager session = AppMessagesManager.getInstance();
		if(session != null)
		{
			session.markRated();
		}
        activity.beforeFinish();
        activity.finish();
    }
}
