/*
 * Adds native ads to the wallpaper gallery. An ad placer from the ad SDK is set up with a renderer
 * and view ids, passed to the pager adapter through createAdapter, and asked for ads on every
 * resume. Ad load and removal callbacks refresh the adapter through AdPageScrollListener, which
 * holds that refresh back while the pager scrolls. refreshItemAd hides the set button on pages
 * that hold an ad and shows it on any other page.
 */
package com.brivirel.ringtones.wallpapers.setter;

import android.content.Context;
import android.os.Bundle;

import com.brivirel.ringtones.data.Category;
import com.brivirel.ringtones.data.DataSetProvider;
import com.brivirel.ringtones.view.ExtendedFloatingActionButton;
import com.brivirel.ringtones.wallpapers.ads.AdViewBinderConfig;
import com.brivirel.ringtones.wallpapers.ads.NativeAdListener;
import com.brivirel.ringtones.wallpapers.ads.NativeAdRenderer;
import com.brivirel.ringtones.wallpapers.ads.ViewBinderBuilder;
import com.brivirel.ringtones.wallpapers.adapter.NativeAdPagerAdapter;
import com.brivirel.ringtones.wallpapers.adapter.PreviewPagerAdapter;
import com.mopub.nativeads.MoPubNativeAdLoadedListener;
import com.mopub.nativeads.MoPubStreamAdPlacer;
import com.ringtonesapp.R;

import java.util.List;

public final class AdGalleryFragment extends GalleryFragment implements
        NativeAdListener,
        MoPubNativeAdLoadedListener {

    private MoPubStreamAdPlacer adPlacer;
    private AdPageScrollListener adScrollListener;

    public AdGalleryFragment() {
    }

    public static AdGalleryFragment newInstance(Category category, boolean wallOnly) {
        AdGalleryFragment fragment = new AdGalleryFragment();

        Bundle args = new Bundle();
        args.putString("category", category.name());
        args.putBoolean("arg_set_wall_only", wallOnly);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Context context = getContext();
        // The placer must be stored in the field before super.onActivityCreated runs, because the
        // base class calls createAdapter there and the adapter is built with this placer.
        MoPubStreamAdPlacer adPlacer = new MoPubStreamAdPlacer(context);

        ViewBinderBuilder builder = new ViewBinderBuilder();
        builder.mainViewId = R.id.native_outer_view;
        builder.titleId = R.id.native_title;
        builder.bodyId = R.id.native_text;
        builder.mainImageId = R.id.native_main_image;
        builder.iconImageId = R.id.native_icon_image;
        builder.callToActionId = R.id.native_cta;
        builder.optOutId = R.id.close_icon_image;
        AdViewBinderConfig binderConfig = new AdViewBinderConfig(builder);

        adPlacer.registerAdRenderer(new NativeAdRenderer(
                getContext(), binderConfig, this
        ));

        adPlacer.setAdLoadedListener(this);

        this.adPlacer = adPlacer;

        super.onActivityCreated(savedInstanceState);

        // The scroll listener is added after super because the pager and adapter exist only once
        // the base class has set them up.
        adScrollListener = new AdPageScrollListener(this);
        pager.addOnPageChangeListener(adScrollListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        String adUnitId;

        // The resource flag picks the tablet or the phone ad unit, and ads are requested again on
        // every resume.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            adUnitId = "YOUR_TABLET_AD_UNIT_ID";
        } else {
            adUnitId = "YOUR_PHONE_AD_UNIT_ID";
        }

        adPlacer.loadAds(adUnitId, null);
    }

    @Override
    public void onDestroyView() {
        // The page listener is removed before super.onDestroyView, which sets pager to null.
        adPlacer.destroy();
        adPlacer.setAdLoadedListener(null);
        pager.removeOnPageChangeListener(adScrollListener);
        super.onDestroyView();
    }

    @Override
    public void onAdLoaded(int i) {
        timber.log.Timber.d("onAdLoaded " + i);
        // A change to the ad set refreshes the adapter now, or once the pager stops scrolling.
        adScrollListener.refreshIfPending();
    }

    @Override
    public void onAdRemoved(int i) {
        timber.log.Timber.d("onAdRemoved " + i);
        adScrollListener.refreshIfPending();
    }

    @Override
    public void onAdSlotChanged(int slotPosition) {
        // Resetting to -1 makes the next scroll callback call refreshItemAd even if it lands on
        // the same page.
        adScrollListener.selectedPage = -1;
        if (pager.getCurrentItem() == slotPosition) {
            refreshItemAd(slotPosition);
        }
    }

    /**
     * After an ad is dismissed, the current position is passed to markAdClicked and the set button
     * is shown again.
     */
    @Override
    public void onAdDismissed() {
        ((NativeAdPagerAdapter) adapter).markAdClicked(pager.getCurrentItem());
        cancelOptionsAnimation();
    }

    @Override
    protected final PreviewPagerAdapter createAdapter(List<Integer> items, DataSetProvider<Integer> provider) {
        return new NativeAdPagerAdapter(
                getContext(),
                items,
                provider,
                adPlacer,
                this
        );
    }

    /**
     * Any running show or hide of the main button is cancelled first so it cannot undo this
     * choice.
     */
    final void refreshItemAd(int position) {
        NativeAdPagerAdapter adapter = (NativeAdPagerAdapter) this.adapter;
        if (adapter.hasAdAt(position)) {
            ExtendedFloatingActionButton button = optionsButton;
            button.mainButton.animate().cancel();
            button.mainButton.hide();
        } else {
            cancelOptionsAnimation();
        }
    }
}
