/*
 * Runs staggered show and hide calls on a controller as delayed messages: what 0 shows and what 1
 * hides the button at index arg1, and lastIndex keeps the last index handled.
 */
package com.brivirel.ringtones.view;

import android.os.Handler;
import android.os.Message;

public final class ButtonHandler extends Handler {

    ButtonsController listener;

    int lastIndex;

    public ButtonHandler(ButtonsController listener) {
        this.listener = listener;
    }

    @Override
    public final void handleMessage(Message msg) {
        if(listener != null) {
            if (msg.what == 0) {
                listener.showButton(msg.arg1);
            } else if (msg.what == 1) {
                listener.hideButton(msg.arg1);
            }
            lastIndex = msg.arg1;
        }
    }

    public final void hide() {
        // Pending shows are dropped so none reappears after the hide.
        removeMessages(0);
        if(listener != null) {
            int buttons = lastIndex + 1;
            for (int i = lastIndex; i >= 0; i--) {
                final Message message = new Message();
                message.what = 1;
                message.arg1 = i;
                // Hides run highest index first, spread over about 200 ms: lastIndex 3 gives
                // delays 0, 50, 100 and 150 ms for i = 3 down to 0.
                sendMessageDelayed(message, 200 / buttons * (buttons - 1 - i));
            }
        }
    }

    public final void cancel() {
        removeMessages(0);
        removeMessages(1);
        listener = null;
    }
}
