package com.brivirel.ringtones.view;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * State of one bar. level drives onDraw, and animator and repeatListener change it.
 */
public class PlayingStateView$BarIndicator {

    public int x;

    View container;

    public int level;

    public int targetLevel;

    public ObjectAnimator animator;

    public BarRepeatListener repeatListener = new BarRepeatListener(this);

    public PlayingStateView$BarIndicator(View container) {
        this.container = container;
        // Starts at 5, the same resting level restartAnimations falls to.
        level = 5;
    }

    public int getLevel() {
        return level;
    }

    /**
     * ObjectAnimator on "level" calls this setter, so renaming it stops the animation. Redraw
     * happens only while a container is set.
     */
    public void setLevel(int level) {
        this.level = level;
        if (container != null) container.invalidate();
    }

    public void setContainer(View container) {
        this.container = container;
    }
}
