/*
 * Handles two jobs for RingtoneAudioPlayer on this handler's looper: audio focus codes that
 * AudioFocusListener posts in arg1 of MESSAGE_AUDIOFOCUS, and a position poll. On any of the three
 * loss codes a started player is paused and marked for resuming. Any other code counts as a gain
 * and resumes the player once. MESSAGE_POSITION reports the playing position and posts itself
 * again every 200 ms.
 */
package com.brivirel.ringtones.view.player;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import debug.log.DebugLog;

/**
 * Handler that polls the playback position of {@link RingtoneAudioPlayer} and reacts to audio focus changes
 */
public final class PlayerHandler extends Handler {

    static final int MESSAGE_POSITION = 0;
    static final int MESSAGE_AUDIOFOCUS = 1;

    /**
     * Set only when a focus loss paused a started player, so a gain never starts a player the user
     * paused.
     */
    private boolean resumeOnFocus;

    /**
     * Held weakly so pending messages don't keep the player alive; get() can therefore return
     * null.
     */
    WeakReference<RingtoneAudioPlayer> player;

    PlayerHandler(RingtoneAudioPlayer player) {
        this.player = new WeakReference<>(player);
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case (MESSAGE_AUDIOFOCUS): {
                switch (msg.arg1) {
                    // All three loss kinds, the duckable one included, pause playback instead of
                    // lowering the volume.
                    case AudioManager.AUDIOFOCUS_LOSS:
                        DebugLog.log("AudioFocus: received AUDIOFOCUS_LOSS");
                        if(player.get() != null && player.get().state.equals(PlayerState.MP_STARTED)) {
                            resumeOnFocus = true;
                            player.get().pause();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        DebugLog.log("AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT");
                        if(player.get() != null && player.get().state.equals(PlayerState.MP_STARTED)) {
                            resumeOnFocus = true;
                            player.get().pause();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        DebugLog.log("AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                        if(player.get() != null && player.get().state.equals(PlayerState.MP_STARTED)) {
                            resumeOnFocus = true;
                            player.get().pause();
                        }
                        break;
                    // Any code other than the three losses lands here. For example, LOSS_TRANSIENT
                    // then GAIN pauses the player, then plays it once and clears the flag.
                    default:
                        DebugLog.log("AudioFocus: received AUDIOFOCUS_GAIN");
                        if (resumeOnFocus) {
                            if (player.get() != null) {
                                player.get().play();
                            }
                            resumeOnFocus = false;
                        }
                        break;
                }
                break;
            }
            case (MESSAGE_POSITION): {
                // Position is reported only while started and not suspended, but the message is
                // posted again either way, so polling goes on until pause or release removes it.
                if (player.get() != null && !player.get().suspended) {
                    RingtoneAudioPlayer p = player.get();
                    if (p.state == PlayerState.MP_STARTED && p.callback != null) {
                        p.callback.onPositionChanged(p.mediaPlayer.getCurrentPosition());
                    }
                }
                sendMessageDelayed(obtainMessage(MESSAGE_POSITION), 200);
                break;
            }
            default: {
                break;
            }
        }
    }
}
