/*
 * Handles main-button clicks: when related options are enabled it toggles between collapse and an
 * expansion that queues staggered show messages, and it always reports the click to the events
 * listener afterwards.
 */
package com.brivirel.ringtones.view;

import android.os.Message;
import android.view.View;

final class FabClickListener implements View.OnClickListener {

    final ExtendedFloatingActionButton button;

    FabClickListener(ExtendedFloatingActionButton button) {
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        if(button.relatedOptionsEnabled) {
            if(button.expanded) {
                button.collapse();
            } else {
                button.expanded = true;
                ExtendedFloatingActionButton.rotate(button.mainButton, 135);
                final ButtonHandler handler = button.handler;
                // Pending hides are dropped so a quick collapse then expand does not hide buttons
                // that are being shown.
                handler.removeMessages(1);
                if(handler.listener != null) {
                    int buttons = handler.listener.getButtonsCount();
                    for (int i = handler.lastIndex; i < buttons; i++) {
                        final Message message = new Message();
                        message.what = 0;
                        message.arg1 = i;
                        // Shows run from lastIndex upward, spread by index over about 200 ms: with
                        // 4 buttons and lastIndex 0 the delays are 0, 50, 100 and 150 ms. With no
                        // buttons the loop never runs.
                        handler.sendMessageDelayed(message, 200 / buttons * i);
                    }
                }
                if(button.eventsListener != null) {
                    button.eventsListener.onExpanded();
                }
            }
        }
        if(button.eventsListener != null) {
            button.eventsListener.onMainClick();
        }
    }
}
