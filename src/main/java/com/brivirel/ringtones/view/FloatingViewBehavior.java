/*
 * CoordinatorLayout behavior that lifts the attached view above a Snackbar while one is shown.
 */
package com.brivirel.ringtones.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

public class FloatingViewBehavior extends CoordinatorLayout.Behavior<View> {

    public FloatingViewBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Offset is the snackbar's translation minus its height, capped at 0: a 48 px snackbar
        // fully in (translation 0) lifts the child 48 px, and at translation 48 while sliding out
        // it gives 0.
        float translationY = dependency.getTranslationY() - dependency.getHeight();
        translationY = Math.min(0, translationY);
        child.setTranslationY(translationY);
        return true;
    }
}
