package com.brivirel.ringtones.wallpapers.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mopub.common.VisibleForTesting;
import com.mopub.common.logging.MoPubLog;

/**
 * Holds the views of one inflated ad layout. A single shared instance is rebound on every bind
 * call, so a returned holder stays valid only until the next bind.
 */
public final class NativeAdViewHolder {
    @VisibleForTesting
    static final NativeAdViewHolder sharedInstance = new NativeAdViewHolder();

    /**
     * Binds a NativeAdViewHolder to all of the view fields of an inflated AdView.
     *
     * @param view - inflated NativeAd AdView object
     * @return an instance of this class with View fields bound
     */
    static
    NativeAdViewHolder bind(final View view, AdViewBinderConfig viewBinder) {
        // rootView is set before any lookup, so it is kept even when a later cast fails.
        sharedInstance.rootView = view;
        try {
            // The dismiss view is whichever view mainViewId points to.
            sharedInstance.dismissView = view.findViewById(viewBinder.mainViewId);
            sharedInstance.titleView =
                    (TextView) view.findViewById(viewBinder.titleId);
            sharedInstance.bodyView =
                    (TextView) view.findViewById(viewBinder.bodyId);
            sharedInstance.callToActionView =
                    (Button) view.findViewById(viewBinder.callToActionId);
            sharedInstance.mainImageView =
                    (ImageView) view.findViewById(viewBinder.mainImageId);
            sharedInstance.iconImageView =
                    (ImageView) view.findViewById(viewBinder.iconImageId);
            sharedInstance.optOutView =
                    (ImageView) view.findViewById(viewBinder.optOutId);

            return sharedInstance;
        } catch (ClassCastException exception) {
            MoPubLog.w("Could not cast from id in ViewBinder to expected View type", exception);
            return sharedInstance;
        }
    }

    View rootView;
    View dismissView;

    TextView titleView;

    TextView bodyView;

    Button callToActionView;

    ImageView mainImageView;

    ImageView iconImageView;

    ImageView optOutView;

    /**
     * Recursively clears the click listeners for all the subviews contained in {@code view}.
     * <p>
     * There can be click listeners on child views which make the parent unclickable.
     *
     * @param view the view to clear listeners for
     */
    final void clearClickListeners(View view) {
        // Buttons keep their own listeners. Every other view in the tree has its listener cleared.
        if (!(view instanceof Button)) {
            view.setOnClickListener(null);
        }

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                clearClickListeners(
                        vg.getChildAt(i));
            }
        }
    }
}
