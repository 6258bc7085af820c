/*
 * Sets the hover overlay VISIBLE when its fade-in starts, so the alpha change shows from the first
 * frame. If the overlay is unset, it does nothing.
 */
package com.brivirel.ringtones.view.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ShowAnimatorListener extends AnimatorListenerAdapter {

    final RingtonePlayerView view;

    ShowAnimatorListener(RingtonePlayerView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        if (view.hoverView != null) {
            view.hoverView.setVisibility(View.VISIBLE);
        }
    }
}
