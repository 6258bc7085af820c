/*
 * Native ad event listener. A click sends a tracking event tagged with the ad view's network name
 * and the type native, removes the ad view from its parent, and tells the ad listener the ad was
 * dismissed. Impressions are ignored.
 */
package com.brivirel.ringtones.wallpapers.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.brivirel.ringtones.wallpapers.ads.NativeAdListener;
import com.mopub.nativeads.NativeAd.MoPubNativeEventListener;

import java.lang.ref.WeakReference;

final class AdClickListener implements MoPubNativeEventListener
{
  /**
   * Both references are weak, so this listener does not keep the view or callback alive; if the
   * view is gone, a click does nothing.
   */
  private WeakReference<View> viewRef;
  private WeakReference<NativeAdListener> listenerRef;

  @Override
  public final void onImpression(View view) {}

  @Override
  public final void onClick(View view)
  {
    View v = viewRef.get();
    if (v != null)
    {
      // The view's tag must be a String or null, otherwise this cast throws.
      final String name = (String) v.getTag();
      //track event
      final AdjustEvent adjustEvent = new AdjustEvent("ADJUST_EVENT_TOKEN");
      adjustEvent.addCallbackParameter("adNetwork", name);
      adjustEvent.addCallbackParameter("adType", "native");
      Adjust.trackEvent(adjustEvent);

      ((ViewGroup) v.getParent()).removeView(v);
      if (listenerRef.get() != null)
      {
        listenerRef.get().onAdDismissed();
      }
    }
  }

  public AdClickListener(View view, NativeAdListener listener)
  {
    this.viewRef = new WeakReference<>(view);
    this.listenerRef = new WeakReference<>(listener);
  }
}
