/*
 * Copies each animated integer frame into the view's radius field, then invalidates the view so
 * the next draw uses that radius.
 */
package com.brivirel.ringtones.view.progress;

import android.animation.ValueAnimator;

final class ProgressAnimationListener
    implements ValueAnimator.AnimatorUpdateListener
{
  final HorizontalProgressView view;

  ProgressAnimationListener(HorizontalProgressView view)
  {
    this.view = view;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animation)
  {
    view.radius = (Integer) animation.getAnimatedValue();
    view.invalidate();
  }
}
