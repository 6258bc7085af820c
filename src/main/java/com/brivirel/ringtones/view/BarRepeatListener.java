/*
 * Keeps a bar indicator moving at random: each time its animator repeats, the bar gets a fresh
 * target level and the animator is retargeted from the bar's current level.
 */
package com.brivirel.ringtones.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

import java.util.Random;

public final class BarRepeatListener extends AnimatorListenerAdapter {

    private final Random random = new Random();

    private PlayingStateView.BarIndicator indicator;

    BarRepeatListener(PlayingStateView.BarIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        indicator.targetLevel = random.nextInt(100);
        // Durations fall between 150 and 349 ms, and targets between 0 and 99.
        animation.setDuration(150 + random.nextInt(200));
        ((ObjectAnimator) animation).setIntValues(indicator.level, indicator.targetLevel);
    }
}
