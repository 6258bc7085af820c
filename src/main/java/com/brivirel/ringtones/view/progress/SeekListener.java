/*
 * Callbacks fired when a touch seek begins and when it ends.
 */
package com.brivirel.ringtones.view.progress;

public interface SeekListener
{
  void onSeekStarted();
  void onSeekStopped(SeekView view);
}
