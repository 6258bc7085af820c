/*
 * Extends the preview pager so native ads from a stream ad placer appear on content pages. The
 * placer's item count follows the content list, and instantiateItem overlays a ready ad view on
 * the inflated preview page. adPositions collects pages whose ad layout became visible after the
 * image loaded. clickedPosition hides the ad on the last clicked page. getItemPosition uses both,
 * with currentPosition, to decide which pages the pager rebuilds.
 */
package com.brivirel.ringtones.wallpapers.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.ringtones.data.DataSetProvider;
import com.brivirel.ringtones.util.ScreenInsets;
import com.brivirel.ringtones.wallpapers.ads.NativeAdListener;
import com.mopub.nativeads.MoPubStreamAdPlacer;
import com.mopub.nativeads.NativeAd;
import com.ringtonesapp.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public final class NativeAdPagerAdapter extends PreviewPagerAdapter
{
  private MoPubStreamAdPlacer adPlacer;
  /**
   * The last page whose ad was clicked; -1 means none. Only one position is remembered.
   */
  private int clickedPosition = -1;
  private NativeAdListener adListener;
  /**
   * Set from outside to the page the pager shows; getItemPosition compares page tags with it.
   */
  public int currentPosition = -1;
  /**
   * Pages whose ad layout has been made visible and that have not since been destroyed or clicked.
   */
  private Set<Integer> adPositions;

  public NativeAdPagerAdapter(Context context,
                              List<Integer> items,
                              DataSetProvider provider,
                              MoPubStreamAdPlacer adPlacer,
                              NativeAdListener listener)
  {
    super(context, items, provider);
    this.adPlacer = adPlacer;
    // Keeps the placer's item count in step with the content list; setItems repeats this after
    // every list change.
    this.adPlacer.setItemCount(super.getCount());
    adListener = listener;
    adPositions = new HashSet<>();
  }

  @Override
  public final void setItems(List<Integer> items)
  {
    super.setItems(items);
    adPlacer.setItemCount(super.getCount());
  }

  public final void markAdClicked(int position)
  {
    clickedPosition = position;
    // Removing the page from the loaded set, together with isAdAt now returning false for it, lets
    // the next getItemPosition rebuild the current page without its ad.
    adPositions.remove(position);
  }

  public final boolean hasAdAt(int position)
  {
    return adPositions.contains(position);
  }

  public final boolean isAdAt(int position)
  {
    // The placer decides which positions hold ads, except for the last clicked one.
    return adPlacer.isAd(position) && position != clickedPosition;
  }

  @Override
  public final void clear()
  {
    // Drops the ad callback before the base class releases its provider and click listener.
    adListener = null;
    super.clear();
  }

  @Override
  public final int getItemPosition(Object object)
  {
    // Only the page tagged currentPosition can keep its view, and only if it has no ad or its ad
    // layout is loaded; the base image check then decides. Example: with currentPosition 3, an ad
    // placed on page 3 but not yet loaded gives POSITION_NONE. Every page not tagged
    // currentPosition always gets POSITION_NONE and is rebuilt on notifyDataSetChanged.
    if (Integer.valueOf(currentPosition).equals(((View) object).getTag())
        && (!isAdAt(currentPosition) || adPositions.contains(currentPosition)))
    {
      return super.getItemPosition(object);
    }
    return POSITION_NONE;
  }

  @Override
  public final Object instantiateItem(ViewGroup parent, int position)
  {
    // Asks the placer to place ads from five pages before to five pages after the one being built.
    adPlacer.placeAdsInRange(position - 5, position + 5);

    final ViewGroup result = (ViewGroup) super.instantiateItem(parent, position);
    // An ad view is requested only where isAdAt is true; it stays null when no ad is ready.
    final View v = isAdAt(position) ? adPlacer.getAdView(position, null, result) : null;
    Timber.d("tryShowAd. " + position + " Ad ready? " + (v != null));

    if (v != null)
    {
      // Bottom padding equal to the navigation bar height keeps the ad content above that bar.
      v.setPadding(0, 0, 0, ScreenInsets.getNavigationBarHeight(result.getContext()));
      result.addView(v);
      if (adListener != null)
      {
        adListener.onAdSlotChanged(position);
      }
      final NativeAd nativeAd = (NativeAd) adPlacer.getAdData(position);
      if (nativeAd != null)
      {
        // A click on this ad removes the ad view and reports the dismissal to adListener.
        nativeAd.setMoPubNativeEventListener(new AdClickListener(v, adListener));
      }
    }
    return result;
  }

  @Override
  public final void destroyItem(final ViewGroup parent, final int position, final Object object)
  {
    // The ad listener is detached and the ad cleared before the base class removes and recycles
    // the page's children.
    adPositions.remove(position);
    final NativeAd nativeAd = (NativeAd) adPlacer.getAdData(position);
    if (nativeAd != null)
    {
      nativeAd.setMoPubNativeEventListener(null);
      nativeAd.clear((View) object);
    }
    super.destroyItem(parent, position, object);
  }

  @Override
  public final void onPageLoaded(int page, View view)
  {
    super.onPageLoaded(page, view);
    if (view != null)
    {
      // Pages without an ad layout are left as they are and are not recorded as holding a loaded
      // ad.
      final View adLayout = view.findViewById(R.id.ad_layout);
      if (adLayout != null)
      {
        adLayout.setVisibility(View.VISIBLE);
        adPositions.add(page);
        if (adListener != null)
        {
          adListener.onAdSlotChanged(page);
        }
      }
    }
  }
}
