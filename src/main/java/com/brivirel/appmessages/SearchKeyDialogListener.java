/*
 * Dialog key listener that consumes the search key by returning true for it; every other key
 * passes through because the listener returns false.
 */
package com.brivirel.appmessages;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyDialogListener implements DialogInterface.OnKeyListener {
	final AppMessagesActivity activity;
	SearchKeyDialogListener(AppMessagesActivity activity) {
		this.activity = activity;
	}
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH; 
	}
}
