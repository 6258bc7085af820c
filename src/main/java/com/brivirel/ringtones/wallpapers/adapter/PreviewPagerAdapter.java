/*
 * Pager adapter that shows one full-screen preview image per item. Each item is an id that the
 * provider maps to a load string for Glide. Each page is inflated with a spinner, loaded with a
 * screen-size crop and disk caching, and tagged with its position. Its PreviewLoadListener reports
 * back to this adapter, which forwards load results to the public listener. Destroyed pages are
 * detached and recursively stripped of drawables.
 */
package com.brivirel.ringtones.wallpapers.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivirel.ringtones.data.DataSetProvider;
import com.brivirel.ringtones.wallpapers.util.ScreenSizeCrop;
import com.brivirel.ringtones.wallpapers.view.ContentLoadingProgressBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ringtonesapp.R;

import java.util.ArrayList;
import java.util.List;

public class PreviewPagerAdapter extends PagerAdapter implements AdEventListener
{
  protected List<Integer> items;
  private DataSetProvider provider;
  private View.OnClickListener clickListener;
  private BitmapTransformation transformation;
  /**
   * Receives page load and failure events forwarded from each page's load listener.
   */
  public AdEventListener listener;

  public PreviewPagerAdapter(Context context, List<Integer> items, DataSetProvider provider)
  {
    this.items = items;
    // A null list becomes empty, so getCount starts at 0.
    if (this.items == null)
    {
      this.items = new ArrayList<>();
    }
    this.provider = provider;
    // One crop transformation is created here and shared by every page load.
    transformation = new ScreenSizeCrop(context);
  }

  public void setItems(List<Integer> items)
  {
    this.items = items;
    notifyDataSetChanged();
  }

  public final String getPreviewUrl(int position) {
    // Returns the same string that instantiateItem passes to Glide for this position.
    return provider.getNameAt(items.get(position));
  }

  @Override
  public final int getCount()
  {
    return items.size();
  }

  @Override
  public final boolean isViewFromObject(View view, Object object)
  {
    return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup parent, int position)
  {
    final View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview, parent, false);
    final ContentLoadingProgressBar progress = (ContentLoadingProgressBar) item.findViewById(R.id.progress_bar);
    // Page 0 makes its spinner visible directly; every other page goes through the bar's own
    // show().
    if (position == 0)
    {
      progress.setVisibility(View.VISIBLE);
    } else
    {
      progress.show();
    }
    final ImageView preview = (ImageView) item.findViewById(R.id.preview);
    // The parent is cast to ViewPager, so this adapter must be hosted by a ViewPager.
    Glide.with(parent.getContext())
        .load(provider.getNameAt(items.get(position)))
        .transform(transformation)
        .crossFade()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .listener(new PreviewLoadListener((ViewPager) parent, position, item, this))
        .into(preview);
    item.setOnClickListener(clickListener);
    // The boxed position tag is what NativeAdPagerAdapter.getItemPosition compares with
    // currentPosition.
    item.setTag(position);

    parent.addView(item);

    // The page view itself is the key object, which is why isViewFromObject compares by identity.
    return item;
  }

  @Override
  public void destroyItem(final ViewGroup parent, final int position, Object object)
  {
    parent.removeView((View) object);
    // Recycling runs after removal, so the detached page releases its drawables.
    recycleView((View) object);
  }

  @Override
  public int getItemPosition(Object object)
  {
    // A page with no image yet must be recreated; any other page is unchanged.
    if (object != null)
    {
      ImageView iv = (ImageView)((View) object).findViewById(R.id.preview);
      if (iv.getDrawable() == null)
        return POSITION_NONE;
    }
    return POSITION_UNCHANGED;
  }

  /**
   * After this, instantiateItem would fail on the missing provider, so clear belongs only where no
   * more pages will be built.
   */
  public void clear() {
    provider = null;
    clickListener = null;
  }

  @Override
  public void onPageLoaded(int position, View view) {
    if (listener != null) {
      listener.onPageLoaded(position, view);
    }
  }

  @Override
  public final void onPageFailed(int position)
  {
    if (listener != null) {
      listener.onPageFailed(position);
    }
  }

  /**
   * Depth-first cleanup: detaches the background callback, empties image views, clears each child,
   * then removes the children from every group.
   */
  private void recycleView(View v) {
    if (v.getBackground() != null) {
      v.getBackground().setCallback(null);
    }

    if (v instanceof ImageView) {
      ((ImageView)v).setImageDrawable(null);
    }

    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
        recycleView(((ViewGroup)v).getChildAt(i));
      }
      ((ViewGroup)v).removeAllViews();
    }
  }
}
