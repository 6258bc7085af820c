/*
 * Touch listener that calls onDismissUri when a touch is released; it returns true for every
 * event, so the view consumes all touches, including those it otherwise ignores.
 */
package com.brivirel.appmessages;

import android.view.MotionEvent;
import android.view.View;

final class TouchDismissListener implements android.view.View.OnTouchListener {
	final AppMessagesActivity activity;
	TouchDismissListener(AppMessagesActivity activity) {
		this.activity = activity;
	}
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.onDismissUri();
		}
		return true;
	}
}
