/*
 * Makes the overlay visible as the fade-in starts so the rising alpha can be seen; the null check
 * covers a view destroyed before the start.
 */
package com.brivirel.ringtones.wallpapers.setter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ShowAnimatorListener extends AnimatorListenerAdapter {

    final WallpaperSetterFragment fragment;

    ShowAnimatorListener(WallpaperSetterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        if (fragment.hoverView != null) {
            fragment.hoverView.setVisibility(View.VISIBLE);
        }
    }
}
