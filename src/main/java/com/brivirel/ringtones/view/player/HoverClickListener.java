/*
 * Tapping the hover overlay collapses the player view's expanded options button.
 */
package com.brivirel.ringtones.view.player;

import android.view.View;

final class HoverClickListener implements View.OnClickListener {

    final RingtonePlayerView view;

    HoverClickListener(RingtonePlayerView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        view.optionsButton.collapse();
    }
}
