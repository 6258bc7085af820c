/*
 * Dialog key listener that swallows only the search key by returning true; all other keys return
 * false and are handled normally.
 */
package com.brivirel.appmessages;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyListener implements DialogInterface.OnKeyListener {
	final AppMessagesActivity activity;
	SearchKeyListener(AppMessagesActivity activity) {
		this.activity = activity;
	}
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH; 
	}
}
