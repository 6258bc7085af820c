package com.brivirel.appmessages;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyListener2 implements DialogInterface.OnKeyListener {
    final AppMessagesActivity activity;

    SearchKeyListener2(AppMessagesActivity act) {
        activity = act;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, final KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
