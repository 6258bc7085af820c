/*
 * Lifecycle states that RingtoneAudioPlayer tracks to decide which MediaPlayer calls it may make.
 */
package com.brivirel.ringtones.view.player;

public enum PlayerState {
    MP_IDLE,
    MP_PREPARING,
    MP_PREPARED,
    MP_STARTED,
    MP_PAUSED
}
