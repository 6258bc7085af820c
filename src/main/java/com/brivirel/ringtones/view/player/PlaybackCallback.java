package com.brivirel.ringtones.view.player;

/**
 * Callback used by {@link RingtoneAudioPlayer}
 */
public interface PlaybackCallback {

    void onPlayerPrepared();

    void onPlaybackStarted();

    void onPlaybackStopped();

    /**
     * Position in milliseconds, sent about every 200 ms while playing.
     */
    void onPositionChanged(int position);
}
