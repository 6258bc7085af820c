package com.brivirel.ringtones.view.progress;

import android.view.accessibility.AccessibilityEvent;

/**
 * Runnable that sends an accessibility event from the view.
 */
final class AccessibilityEventRunnable
    implements Runnable {
  final HorizontalProgressView view;

  AccessibilityEventRunnable(HorizontalProgressView view) {
    this.view = view;
  }

  @Override
  public final void run()
  {
    view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
  }
}
