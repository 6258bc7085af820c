/*
 * Dialog button listener that finishes the given AppMessagesActivity whichever button was pressed.
 */
package com.brivirel.appmessages;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
    final AppMessagesActivity activity;

    FinishOnClickListener(AppMessagesActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
