/*
 * Removes the view given at construction, not the clicked one, from its parent, then tells a
 * NativeAdListener that the ad was dismissed. Both the view and the listener are held weakly, so
 * each step is skipped if its target has been collected.
 */
package com.brivirel.ringtones.wallpapers.ads;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

final class DismissClickListener implements View.OnClickListener {

    private WeakReference<View> view;
    private WeakReference<NativeAdListener> listener;

    public DismissClickListener(View view, NativeAdListener listener) {
        this.view = new WeakReference<>(view);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public final void onClick(View view) {
        View dismiss = this.view.get();
        if(dismiss != null){
            ViewGroup parent = (ViewGroup)dismiss.getParent();
            parent.removeView(dismiss);
        }
        if(listener.get() != null){
            listener.get().onAdDismissed();
        }
    }
}
