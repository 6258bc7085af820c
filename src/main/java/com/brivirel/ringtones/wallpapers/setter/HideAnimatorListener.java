/*
 * Once the overlay has faded out it is set to GONE so it stops taking touches; the null check
 * covers a view destroyed before the animation ends.
 */
package com.brivirel.ringtones.wallpapers.setter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideAnimatorListener extends AnimatorListenerAdapter {

    final WallpaperSetterFragment fragment;

    HideAnimatorListener(WallpaperSetterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (fragment.hoverView != null) {
            fragment.hoverView.setVisibility(View.GONE);
        }
    }
}
