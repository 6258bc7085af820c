/*
 * Forwards a play/pause tap to the view's event listener and ignores the tap when none is set, as
 * after the view detaches.
 */
package com.brivirel.ringtones.view.player;

import android.view.View;

final class PlayPauseClickListener implements View.OnClickListener {

    final RingtonePlayerView view;

    PlayPauseClickListener(RingtonePlayerView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        if (view.eventListener != null) {
            view.eventListener.onPlayPauseClicked();
        }
    }
}
