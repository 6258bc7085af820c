/*
 * Presents one campaign message taken from the intent extras "CampainHolder" and "CampainMessage",
 * and onCreate picks the image layout, a rate dialog or a plain text dialog. Listener classes call
 * back into onActionUri and onDismissUri. The action either reports the click through
 * AppMessagesManager.onActivityResult and opens rightButtonUrl, or, for a low star rating, marks
 * the version as rated and switches to a support dialog. rating is shared state: it is seeded from
 * defaultStarsCount and updated by RatingChangeListener before onActionUri reads it.
 */
package com.brivirel.appmessages;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows the campaign message the manager picked: its image, a text dialog, or a rate dialog
 * (classic or with stars). The action opens the message's URL and reports the click.
 */
public final class AppMessagesActivity extends TrackedActivity {

	/**
	 * Package-visible so RatingChangeListener can write it; onActionUri reads it to choose between
	 * the store and support.
	 */
	int rating;
	private CampainHolder campaign;
	private CampainMessage message;
	/**
	 * Whichever dialog is showing; beforeFinish dismisses it so it does not outlive the activity.
	 */
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are required, because a missing one makes the field reads below throw.
		campaign = getIntent().getParcelableExtra("CampainHolder");
		message = getIntent().getParcelableExtra("CampainMessage");
		if (getIntent().getBooleanExtra("is_full_screen", false))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Seeded before any view is built, so the stars bar and onActionUri start from the
		// campaign default, for example 4 in the app-start test.
		rating = campaign.defaultStarsCount;

		if (message.isImage) {
			showImage();
		} else {
			// This layout is only a backdrop; the content appears in the dialog built next.
			setContentView(LayoutIds.appmessages_activity_text);
			if (campaign.campaignType == CampainType.RATE)
				showRateDialog();
			else
				showTextDialog();
		}
	}

	private void showImage() {
		setContentView(LayoutIds.appmessages_activity_image);
		// isPortrait picks which image is shown; the bitmap comes from ImageCache, which
		// PortraitImageTask and LandscapeImageTask fill beforehand.
		CampainImageHolder image = message.isPortrait ? message.portraitImage : message.landscapeImage;
		ImageView view = (ImageView) findViewById(AppMessagesIds.appmessages_image);
		view.setImageBitmap(ImageCache.getInstance().loadCachedImage(image.imageUrl));
		// A tap anywhere on the image counts as the action; only the close view dismisses.
		view.setOnClickListener(new ActionButtonListener(this));
		findViewById(AppMessagesIds.appmessages_close).setOnTouchListener(new TouchDismissListener(this));
	}

	private void showTextDialog() {
		dialog = new AlertDialog.Builder(this)
				.setTitle(message.title)
				.setMessage(message.text)
				.setPositiveButton(message.actionButtonLabel, new ActionDialogListener(this))
				.setNegativeButton(message.closeButtonLabel, new DismissDialogListener(this))
				.setOnKeyListener(new SearchKeyDialogListener(this))
				.setCancelable(false)
				.create();
		// Not cancelable, so back presses and outside taps cannot close it; only the buttons or
		// the key listener end it.
		dialog.show();
	}

	private void showRateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(message.title)
				.setPositiveButton(label(message.actionButtonLabel, StringIds.rate), new ActionDismissListener(this))
				.setNeutralButton(label(message.closeButtonLabel, StringIds.close), new DismissClickListener(this))
				.setOnKeyListener(new SearchKeyListener(this))
				.setCancelable(false);
		// the complicated layout adds "no thanks", which stops rate messages for this version
		if (campaign.sort == DialogLayout.COMPLICATED)
			builder.setNegativeButton(StringIds.no_thanks, new CloseClickListener(this));
		if (campaign.mode == DialogStyle.STARTS) {
			// Stars mode replaces the plain message with a custom view that holds the text and a
			// RatingBar.
			View view = getLayoutInflater().inflate(LayoutIds.appmessages_dialog_stars, null);
			((TextView) view.findViewById(AppMessagesIds.appmessages_starts_message)).setText(label(message.text, StringIds.rate_dialog_message));
			RatingBar bar = (RatingBar) view.findViewById(AppMessagesIds.appmessages_starts_rating);
			// The bar starts at the seeded rating, and changes flow back into rating through
			// RatingChangeListener.
			bar.setRating(rating);
			bar.setOnRatingBarChangeListener(new RatingChangeListener(this));
			builder.setView(view);
		} else {
			builder.setMessage(label(message.text, StringIds.rate_dialog_message));
		}
		dialog = builder.create();
		dialog.show();
	}

	private void showSupportDialog() {
		dialog = new AlertDialog.Builder(this)
				.setMessage(StringIds.support_dialog_message)
				.setPositiveButton(StringIds.support, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// A bare mailto: lets the user choose the recipient in their mail app.
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
						intent.putExtra(Intent.EXTRA_SUBJECT, getString(StringIds.support_subject));
						intent.putExtra(Intent.EXTRA_TEXT, getString(StringIds.support_message));
						// With no mail app the exception is swallowed and the activity still
						// finishes.
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
						}
						finish();
					}
				})
				.setNegativeButton(StringIds.close, new FinishOnClickListener(this))
				.setOnKeyListener(new SearchKeyListener(this))
				.setCancelable(false)
				.create();
		dialog.show();
	}

	/**
	 * Null or empty text yields the resource string; for example, a null actionButtonLabel shows
	 * the rate string.
	 */
	private String label(String text, int defaultText) {
		return TextUtils.isEmpty(text) ? getString(defaultText) : text;
	}

	/**
	 * The action: fewer than four stars ask for support instead; otherwise the click is reported
	 * and the message's URL opened.
	 */
	final void onActionUri() {
		// Only a RATE campaign shown with stars can divert: a rating of 2 takes the support path,
		// while 4 or 5, or classic mode, goes on to the store.
		if (campaign.campaignType == CampainType.RATE && campaign.mode == DialogStyle.STARTS && rating < 4) {
			AppMessagesManager manager = AppMessagesManager.getInstance();
			// markRated runs even for a low rating, so the version counts as rated although no
			// click is reported.
			if (manager != null)
				manager.markRated();
			Toast.makeText(this, StringIds.rate_thanks, Toast.LENGTH_SHORT).show();
			showSupportDialog();
			return;
		}

		// The bundle carries both parcelables so the manager knows which campaign and message were
		// clicked; the tests see an add_click request after this path.
		Message msg = new Message();
		msg.what = 3;
		Bundle b = msg.getData();
		b.putParcelable("CampainHolder", campaign);
		b.putParcelable("CampainMessage", message);
		AppMessagesManager.onActivityResult(RESULT_OK, msg);

		// A URL no app can open is ignored, because the click was already reported above.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.rightButtonUrl)));
		} catch (ActivityNotFoundException e) {
		}
		// Dismissing before finish keeps the dialog window from leaking.
		beforeFinish();
		finish();
	}

	final void onDismissUri() {
		beforeFinish();
		finish();
	}

	final void beforeFinish() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
