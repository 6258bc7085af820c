/*
 * Colours a collapsing toolbar from a generated image palette. The content scrim uses the vibrant
 * colour, or failing that the muted colour, or failing that the dark muted colour. The status bar
 * scrim uses a darker shade of the same colour. The layout is held weakly by ToolbarColorListener,
 * so nothing happens if it has already been collected.
 */
package com.brivirel.ringtones.categories;

import android.graphics.Color;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.graphics.Palette;

final class PaletteListener implements Palette.PaletteAsyncListener {

    final ToolbarColorListener parent;

    PaletteListener(ToolbarColorListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onGenerated(Palette palette) {
        CollapsingToolbarLayout layout = parent.layoutRef.get();
        if (layout != null) {
            // 0 is the value for a missing swatch, so if all three swatches are missing the colour
            // stays 0, which is transparent black.
            int color = palette.getVibrantColor(0);

            if (color == 0) {
                color = palette.getMutedColor(0);
                if (color == 0) {
                    color = palette.getDarkMutedColor(0);
                }
            }

            layout.setContentScrimColor(color);

            // Darken the status bar
            float[] hsv = new float[3];
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            // Despite its name, the array receives hue, saturation and lightness, so subtracting
            // 0.1 from index 2 lowers lightness, for example from 0.5 to 0.4, and the source alpha
            // is dropped.
            ColorUtils.RGBToHSL(red, green, blue, hsv);
            hsv[2] -= 0.1f;
            layout.setStatusBarScrimColor(ColorUtils.HSLToColor(hsv));

        }
    }
}
