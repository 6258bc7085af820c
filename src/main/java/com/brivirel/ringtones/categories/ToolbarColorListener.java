/*
 * Acts as a Glide request listener that tints a collapsing toolbar from each loaded image. When a
 * resource is ready, it extracts the bitmap and starts palette generation in the background, and
 * PaletteListener applies the colours. The layout is held through a weak reference, so pending
 * palette work does not keep the view alive. Both callbacks return false, so Glide still handles
 * the error or places the image into its target itself.
 */
package com.brivirel.ringtones.categories;

import android.graphics.Bitmap;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.graphics.Palette;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;

public final class ToolbarColorListener implements RequestListener {

    WeakReference<CollapsingToolbarLayout> layoutRef;

    @Override
    public final boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
        return false;
    }

    @Override
    public final boolean onResourceReady(Object object, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
        // The request must produce a GlideBitmapDrawable, because any other resource type fails
        // this cast.
        Bitmap bitmap = ((GlideBitmapDrawable) object).getBitmap();
        // generate works in the background and calls PaletteListener back on the main thread.
        Palette.from(bitmap).generate(new PaletteListener(this));
        return false;
    }

    public ToolbarColorListener(CollapsingToolbarLayout layout) {
        layoutRef = new WeakReference<>(layout);
    }
}
