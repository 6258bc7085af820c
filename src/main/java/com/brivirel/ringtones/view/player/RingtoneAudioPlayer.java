package com.brivirel.ringtones.view.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

import debug.log.DebugLog;

/**
 * Audio player used for ringtones playback
 * Handles playback events and audio focus
 */
public final class RingtoneAudioPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    public AudioManager audioManager;
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener(this);
    public PlaybackCallback callback;
    public MediaPlayer mediaPlayer;
    /**
     * Mirrors the MediaPlayer lifecycle. play() and pause() check this field, not the player.
     */
    public PlayerState state;
    public boolean suspended;
    public PlayerHandler handler = new PlayerHandler(this);

    public RingtoneAudioPlayer(Context context, PlaybackCallback callback) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.callback = callback;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        state = PlayerState.MP_IDLE;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // After completion the player can be started again, so the state goes back to prepared.
        // After an error it stays idle: the file has to be prepared again.
        if (state != PlayerState.MP_IDLE)
            state = PlayerState.MP_PREPARED;
        audioManager.abandonAudioFocus(audioFocusListener);
        if (callback != null) {
            callback.onPlaybackStopped();
        }
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        state = PlayerState.MP_IDLE;
        // Returning false makes MediaPlayer also call onCompletion, which keeps MP_IDLE and
        // reports playback stopped.
        return false;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        state = PlayerState.MP_PREPARED;
        if (callback != null) {
            callback.onPlayerPrepared();
        }
    }

    public final void play() {
        // Any other state makes play() do nothing.
        if (state == PlayerState.MP_PREPARED || state == PlayerState.MP_PAUSED) {
            int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mediaPlayer.start();
                state = PlayerState.MP_STARTED;
                if (callback != null) {
                    callback.onPlaybackStarted();
                }
                // Starts position polling. PlayerHandler re-posts this message every 200 ms.
                handler.sendEmptyMessage(PlayerHandler.MESSAGE_POSITION);
            } else {
                DebugLog.log("Cant obtain audio focus");
            }
        }
    }

    public final void pause() {
        // Removing the pending poll ends the 200 ms loop, whatever the current state.
        handler.removeMessages(PlayerHandler.MESSAGE_POSITION);
        if (state == PlayerState.MP_STARTED) {
            mediaPlayer.pause();
            state = PlayerState.MP_PAUSED;
            if (callback != null) {
                callback.onPlaybackStopped();
            }
        }
    }

    public final void stop() {
        // reset() returns MediaPlayer to idle. A new data source and a prepare are needed before
        // play() acts again.
        mediaPlayer.reset();
        state = PlayerState.MP_IDLE;
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    /**
     * Loads the file and prepares it. onPrepared reports it, and the callback decides whether to
     * play.
     */
    public final void startPlayback(String path) throws IOException {
        stop();
        mediaPlayer.setDataSource(path);
        state = PlayerState.MP_PREPARING;
        mediaPlayer.prepareAsync();
    }

    public final void togglePlaying() {
        if (state == PlayerState.MP_STARTED) {
            pause();
            // The user's pause gives up audio focus; a pause for a focus loss keeps it to resume.
            audioManager.abandonAudioFocus(audioFocusListener);
        } else {
            play();
        }
    }

    /**
     * Position in milliseconds. Ignored while nothing is loaded.
     */
    public final void seek(int position) {
        if (state == PlayerState.MP_PREPARED || state == PlayerState.MP_STARTED || state == PlayerState.MP_PAUSED) {
            mediaPlayer.seekTo(position);
        }
    }

    public final void release() {
        handler.removeCallbacksAndMessages(null);
        audioManager.abandonAudioFocus(audioFocusListener);
        mediaPlayer.release();
        state = PlayerState.MP_IDLE;
    }
}
