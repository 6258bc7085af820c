package com.brivirel.ringtones.view.progress;

import android.animation.ValueAnimator;

final class ProgressAnimationListener
    implements ValueAnimator.AnimatorUpdateListener
{
  final HorizontalProgressView view;

  private ProgressAnimationListener(HorizontalProgressView paramView)
  {
   view = paramView;
  }

  ProgressAnimationListener(HorizontalProgressView paramView, byte paramByte)
  {
    this(paramView);
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator paramValueAnimator)
  {
    // Each frame copies the animated value into radius and redraws; the value must be an Integer
    // or the cast fails.
    view.radius = ((Integer)paramValueAnimator.getAnimatedValue()).intValue();
    view.invalidate();
  }
}
