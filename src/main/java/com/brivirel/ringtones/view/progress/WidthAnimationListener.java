package com.brivirel.ringtones.view.progress;

import android.animation.ValueAnimator;

final class WidthAnimationListener
    implements ValueAnimator.AnimatorUpdateListener {
  final HorizontalProgressView view;

  WidthAnimationListener(HorizontalProgressView paramView) {
    view = paramView;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator paramValueAnimator) {
    int i = (Integer)paramValueAnimator.getAnimatedValue();

    // Until 75% of the animation the far end is 1.33 times the value (300 gives 399); after that
    // it is the full width.
    if (paramValueAnimator.getAnimatedFraction() < 0.75f)
    {
      view.progressLine[2] = (1.33f * i);

      view.progressLine[0] = i;
    } else
    {
      view.progressLine[2] = view.getWidth();
      view.progressLine[0] = i;
    }
    view.invalidate();
  }
}
