/*
 * Moves the progress line's index 0 to each animated x. For the first three quarters of the run,
 * index 2 is set to 1.33 times x; after that it is pinned to the view width. Each frame
 * invalidates the view.
 */
package com.brivirel.ringtones.view.progress;

import android.animation.ValueAnimator;

final class WidthAnimationListener
    implements ValueAnimator.AnimatorUpdateListener {
  final HorizontalProgressView view;

  WidthAnimationListener(HorizontalProgressView view) {
    this.view = view;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animation) {
    int x = (Integer) animation.getAnimatedValue();

    if (animation.getAnimatedFraction() < 0.75f)
    {
      view.progressLine[2] = (1.33f * x);

      view.progressLine[0] = x;
    } else
    {
      view.progressLine[2] = view.getWidth();
      view.progressLine[0] = x;
    }
    view.invalidate();
  }
}
