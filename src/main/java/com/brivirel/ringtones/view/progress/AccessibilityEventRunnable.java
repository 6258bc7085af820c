package com.brivirel.ringtones.view.progress;

/**
 * Runnable that sends an accessibility event from the view; the byte constructor argument is
 * ignored.
 */
final class AccessibilityEventRunnable
    implements Runnable {
  final HorizontalProgressView view;

  private AccessibilityEventRunnable(HorizontalProgressView paramView) {
    view = paramView;
  }

  AccessibilityEventRunnable(HorizontalProgressView paramView, byte paramByte)
  {
    this(paramView);
  }

  @Override
  public final void run()
  {
    view.sendAccessibilityEvent(4);
  }
}
