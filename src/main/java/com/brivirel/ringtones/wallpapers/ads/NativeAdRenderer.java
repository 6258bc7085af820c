/*
 * Renders a MoPub StaticNativeAd into a layout inflated from the binder config. createAdView
 * inflates the layout. renderAdView then binds its subviews, fills the title, body and
 * call-to-action text, loads the icon and main images with Glide, and wires the opt-out view to
 * dismiss the ad. supports accepts only StaticNativeAd instances, and the cast in renderAdView
 * assumes only such ads reach it.
 */
package com.brivirel.ringtones.wallpapers.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.ringtones.wallpapers.util.RoundedCornersTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.mopub.common.Preconditions;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.NativeRendererHelper;
import com.mopub.nativeads.StaticNativeAd;
import com.ringtonesapp.R;

import java.lang.ref.WeakReference;

public final class NativeAdRenderer implements MoPubAdRenderer {
    private final AdViewBinderConfig viewBinder;
    /**
     * Held weakly so the renderer does not keep the listener alive; it is read once per render and
     * may be null by then, in which case DismissClickListener only removes the view.
     */
    private WeakReference<NativeAdListener> listener;
    private Transformation imageTransformation;

    public NativeAdRenderer(final Context context, final AdViewBinderConfig viewBinderConfig, final NativeAdListener listener) {
        viewBinder = viewBinderConfig;
        this.listener = new WeakReference<>(listener);

        // One rounded-corner transformation, sized by the native_icon_corner dimension, is built
        // once and reused for every icon.
        imageTransformation = new RoundedCornersTransformation(context,
                context.getResources().getDimension(R.dimen.native_icon_corner));
    }

    @Override public final View createAdView(final Context context,
                                             final ViewGroup parent) {
        // Inflated with attachToRoot false, so the caller decides when to add the view; parent
        // only supplies layout params.
        return LayoutInflater.from(context).inflate(
                viewBinder.layoutId, parent, false);
    }

    @Override public final void renderAdView(final View view,
                                             final BaseNativeAd baseNativeAd) {
        final StaticNativeAd nativeAd = (StaticNativeAd) baseNativeAd;
        // bind returns one shared holder whose fields are overwritten on each call, so its fields
        // are valid only until the next bind.
        final NativeAdViewHolder nativeAdViewHolder = NativeAdViewHolder.bind(view, viewBinder);

        NativeRendererHelper.addTextView(nativeAdViewHolder.titleView, nativeAd.getTitle());
        NativeRendererHelper.addTextView(nativeAdViewHolder.bodyView, nativeAd.getText());
        NativeRendererHelper.addTextView(nativeAdViewHolder.callToActionView, nativeAd.getCallToAction());

        if (nativeAdViewHolder.iconImageView != null){
            // Icons are decoded as RGB_565 where possible, which takes half the memory of
            // ARGB_8888, and are rounded by imageTransformation; the application context ties the
            // load to the app rather than to an activity.
            Glide.with(view.getContext().getApplicationContext()).load(nativeAd.getIconImageUrl()).asBitmap().transform(imageTransformation)
                    .format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565).into(nativeAdViewHolder.iconImageView);
        }

        if (nativeAdViewHolder.mainImageView != null){
            // Same decode format as the icon but without corner rounding.
            Glide.with(view.getContext().getApplicationContext()).load(nativeAd.getMainImageUrl()).asBitmap()
                    .format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565).into(nativeAdViewHolder.mainImageView);
        }

        nativeAdViewHolder.rootView.setClickable(false);
        // Clearing must come before the opt-out listener is set below, because the opt-out
        // ImageView is inside this tree and only Buttons keep their listeners.
        nativeAdViewHolder.clearClickListeners(nativeAdViewHolder.rootView);

        // The view to remove is dismissView, which bind looks up with mainViewId, so tapping
        // opt-out removes that view rather than the opt-out icon.
        DismissClickListener listener = new DismissClickListener(nativeAdViewHolder.dismissView, this.listener.get());
        if(nativeAdViewHolder.optOutView != null){
            nativeAdViewHolder.optOutView.setOnClickListener(listener);
        }

        NativeRendererHelper.updateExtras(nativeAdViewHolder.rootView, viewBinder.extrasIds,
                nativeAd.getExtras());

        if (nativeAdViewHolder.rootView != null) {
            // The rendered root stays GONE and takes no layout space until other code makes it
            // visible.
            nativeAdViewHolder.rootView.setVisibility(View.GONE);
        }
    }

    @Override public final boolean supports(final BaseNativeAd nativeAd) {
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof StaticNativeAd;
    }
}
