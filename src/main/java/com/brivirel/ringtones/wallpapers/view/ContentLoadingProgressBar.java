/*
 * show and hide coordinate through mStartTime, mDismissed and the two posted flags, posting or
 * removing the delayed runnables on the view's message queue. Each method first cancels the
 * other's pending runnable, so the last call wins. Both methods are synchronized because they
 * share that state.
 */
package com.brivirel.ringtones.wallpapers.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * A ProgressBar that shows only after a short delay and, once shown, stays for a minimum time, so
 * quick loads do not flash it. ShowProgressRunnable and HideProgressRunnable do the delayed parts.
 */
public class ContentLoadingProgressBar extends ProgressBar {

    private static final int MIN_SHOW_TIME = 500; // ms
    private static final int MIN_DELAY = 500; // ms

    /**
     * -1 means no show time is recorded; show resets it, so hide treats the bar as never shown
     * until a start time is set.
     */
    long mStartTime = -1;
    boolean mPostedHide;
    boolean mPostedShow;
    boolean mDismissed;

    private final Runnable mDelayedHide = new HideProgressRunnable(this);
    private final Runnable mDelayedShow = new ShowProgressRunnable(this);

    public ContentLoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hides at once when never shown or shown long enough, otherwise when MIN_SHOW_TIME is up.
     */
    public synchronized void hide() {
        mDismissed = true;
        removeCallbacks(mDelayedShow);
        mPostedShow = false;
        // Example: shown 200 ms ago, diff is 200, which is below 500, so the hide is posted 300 ms
        // later.
        long diff = System.currentTimeMillis() - mStartTime;
        if (mStartTime == -1 || diff >= MIN_SHOW_TIME) {
            setVisibility(View.GONE);
        } else if (!mPostedHide) {
            postDelayed(mDelayedHide, MIN_SHOW_TIME - diff);
            mPostedHide = true;
        }
    }

    /**
     * Shows after MIN_DELAY, unless hide() is called first.
     */
    public synchronized void show() {
        mStartTime = -1;
        mDismissed = false;
        removeCallbacks(mDelayedHide);
        mPostedHide = false;
        // mPostedShow keeps repeated show calls from restarting the delay.
        if (!mPostedShow) {
            postDelayed(mDelayedShow, MIN_DELAY);
            mPostedShow = true;
        }
    }
}
