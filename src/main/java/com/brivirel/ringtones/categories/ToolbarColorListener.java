package com.brivirel.ringtones.categories;

import android.graphics.Bitmap;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.graphics.Palette;

import java.lang.ref.WeakReference;

/**
 * Glide listener that colours the collapsing toolbar from the loaded image. The layout is held
 * weakly so a pending load does not keep the view alive.
 */
public final class ToolbarColorListener implements com.bumptech.glide.g.h {

    WeakReference<CollapsingToolbarLayout> layoutRef;

    @Override
    public final boolean a(Exception e) {
        return false;
    }

    @Override
    public final boolean a(Object object, com.bumptech.glide.g.b.k target) {
        Bitmap bitmap = ((com.bumptech.glide.load.resource.bitmap.m) (com.bumptech.glide.load.resource.a.b_2) object).a.a;
        // The palette is generated asynchronously. PaletteListener applies the colours later, when
        // the layout may already be gone.
        Palette.from(bitmap).generate(new PaletteListener(this));
        return false;
    }

    public ToolbarColorListener(CollapsingToolbarLayout layout) {
        layoutRef = new WeakReference<>(layout);
    }
}
