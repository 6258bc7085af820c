/*
 * Keeps an option view's visibility in step with its hide animation: visible while it shrinks,
 * then GONE once done so it stops taking space in the column.
 */
package com.brivirel.ringtones.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideButtonListener extends AnimatorListenerAdapter {

    final ExtendedFloatingActionButton button;

    final View view;

    HideButtonListener(ExtendedFloatingActionButton button, View view) {
        this.button = button;
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
    }
}
