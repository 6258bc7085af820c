/*
 * A posted task that completes a delayed show; the mDismissed check lets a dismissal made before
 * it runs cancel the show.
 */
package com.brivirel.ringtones.wallpapers.view;

import android.view.View;

final class ShowProgressRunnable implements Runnable {

    final ContentLoadingProgressBar progressBar;

    ShowProgressRunnable(ContentLoadingProgressBar progressBar) {this.progressBar = progressBar;}

    @Override public final void run() {
        progressBar.mPostedShow = false;
        if (!progressBar.mDismissed) {
            // Records the moment the bar actually became visible.
            progressBar.mStartTime = System.currentTimeMillis();
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
