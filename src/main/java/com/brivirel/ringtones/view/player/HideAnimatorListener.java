/*
 * Sets the player view's hover overlay to GONE when its fade-out ends, so a hidden overlay stops
 * drawing and taking taps. If the overlay is unset, it does nothing.
 */
package com.brivirel.ringtones.view.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideAnimatorListener extends AnimatorListenerAdapter {

    final RingtonePlayerView view;

    HideAnimatorListener(RingtonePlayerView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (view.hoverView != null) {
            view.hoverView.setVisibility(View.GONE);
        }
    }
}
