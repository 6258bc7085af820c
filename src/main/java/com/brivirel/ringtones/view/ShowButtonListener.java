/*
 * Makes an option view visible as soon as its show animation starts, so a view left GONE by an
 * earlier hide can be seen growing back in.
 */
package com.brivirel.ringtones.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ShowButtonListener extends AnimatorListenerAdapter {

    final ExtendedFloatingActionButton button;

    final View view;

    ShowButtonListener(ExtendedFloatingActionButton button, View view) {
        this.button = button;
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        view.setVisibility(View.VISIBLE);
    }
}
