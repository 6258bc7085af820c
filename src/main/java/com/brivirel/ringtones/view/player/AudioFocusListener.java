package com.brivirel.ringtones.view.player;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    final RingtoneAudioPlayer player;

    AudioFocusListener(RingtoneAudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // Posts the change with the focus code in arg1, so it is handled on the handler's thread.
        player.handler.obtainMessage(PlayerHandler.MESSAGE_AUDIOFOCUS, focusChange, 0).sendToTarget();
    }
}
