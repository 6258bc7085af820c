/*
 * Tapping the overlay collapses the options button, which then fades the overlay out through
 * onCollapsed.
 */
package com.brivirel.ringtones.wallpapers.setter;

import android.view.View;

final class HoverClickListener implements View.OnClickListener {

    final WallpaperSetterFragment fragment;

    HoverClickListener(WallpaperSetterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.optionsButton.collapse();
    }
}
