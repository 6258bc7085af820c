/*
 * A posted task that completes a delayed hide by writing the progress bar's fields directly and
 * then setting the view GONE.
 */
package com.brivirel.ringtones.wallpapers.view;

import android.view.View;

final class HideProgressRunnable implements Runnable {

    final ContentLoadingProgressBar progressBar;

    HideProgressRunnable(ContentLoadingProgressBar progressBar) {this.progressBar = progressBar;}

    @Override public final void run() {
        progressBar.mPostedHide = false;
        progressBar.mStartTime = -1;
        progressBar.setVisibility(View.GONE);
    }
}
