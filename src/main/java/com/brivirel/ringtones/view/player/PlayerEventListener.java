/*
 * User actions that RingtonePlayerView forwards: seek end, option key, play/pause and seek start.
 */
package com.brivirel.ringtones.view.player;

import com.brivirel.ringtones.view.progress.SeekView;

public interface PlayerEventListener {

    void onSeekChanged(SeekView view);

    void onOptionSelected(int key);

    void onPlayPauseClicked();

    void onPlayerAreaClicked();
}
