/*
 * Copies the rating bar value into the activity's rating field, truncated toward zero, so 3.5
 * stars stores 3.
 */
package com.brivirel.appmessages;

import android.widget.RatingBar;

final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
	final AppMessagesActivity activity;

	RatingChangeListener(AppMessagesActivity act) {
		activity = act;
	}

	@Override
	public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		activity.rating = (int)rating;
	}

}
