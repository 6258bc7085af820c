/*
 * Glide request listener for one pager page. It holds the page view, pager and event callback
 * weakly and records its page index. A failure caused by an unknown host hides the spinner and
 * shows the error placeholder. A success hides both. Either outcome is reported to the callback
 * while the pager is still alive. For pages other than the current one, it places the image on the
 * target itself and returns true.
 */
package com.brivirel.ringtones.wallpapers.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.brivirel.ringtones.wallpapers.view.ContentLoadingProgressBar;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.ringtonesapp.R;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;

public final class PreviewLoadListener implements RequestListener<String, GlideDrawable>
{
  private int position;
  private WeakReference<View> viewRef;
  private WeakReference<ViewPager> pagerRef;

  private WeakReference<AdEventListener> listenerRef;

  @Override
  public final boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
  {
    final View view = viewRef.get();
    if (view != null)
    {
      // Only an UnknownHostException switches the page to its error placeholder; other failures
      // leave the spinner as it is.
      if (e != null && e instanceof UnknownHostException)
      {
        final ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progress_bar);
        if (progressBar != null)
        {
          progressBar.hide();
        }

        final View errorView = view.findViewById(R.id.error_placeholder);
        if (errorView != null)
        {
          errorView.setVisibility(View.VISIBLE);
        }
      }
      // On failure the callback also requires the page view to be alive, unlike on success.
      if (listenerRef.get() != null && pagerRef.get() != null)
      {
        listenerRef.get().onPageFailed(position);
      }
    }
    // Returning false lets Glide continue its normal failure handling for the target.
    return false;
  }

  @Override
  public final boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
  {
    final View view = viewRef.get();
    if (view != null)
    {
      final ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progress_bar);
      if (progressBar != null)
      {
        progressBar.hide();
      }

      final View errorView = view.findViewById(R.id.error_placeholder);
      if (errorView != null)
      {
        errorView.setVisibility(View.GONE);
      }
    }

    if (listenerRef.get() != null && pagerRef.get() != null)
    {
      // The page view passed here may be null if it was collected; the adapter's onPageLoaded
      // checks for that.
      listenerRef.get().onPageLoaded(position, viewRef.get());
    }

    // Example: with the pager on page 2 and this listener for page 3, the image is set without the
    // cross-fade and true tells Glide the target is already handled; the current page returns
    // false and keeps the cross-fade. The cast requires an image-view target for a drawable.
    if (pagerRef.get() != null && pagerRef.get().getCurrentItem() != position)
    {
      ((GlideDrawableImageViewTarget) target).onResourceReady(resource, null);
      return true;
    }

    return false;
  }

  public PreviewLoadListener(ViewPager pager, int position, View view, AdEventListener adEventListener)
  {
    this.pagerRef = new WeakReference<>(pager);
    this.position = position;
    this.viewRef = new WeakReference<>(view);
    listenerRef = new WeakReference<>(adEventListener);
  }
}
