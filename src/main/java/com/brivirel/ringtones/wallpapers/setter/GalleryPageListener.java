/*
 * Finds pages by a tag equal to their position. A preview with no drawable yet disables the set
 * button, and one that has a drawable enables it.
 */
package com.brivirel.ringtones.wallpapers.setter;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.brivirel.ringtones.util.SharedCounter;
import com.ringtonesapp.R;

/**
 * Keeps the set button in step with the image state of the page passed to onPageSelected.
 */
final class GalleryPageListener implements ViewPager.OnPageChangeListener {

    final GalleryFragment fragment;

    GalleryPageListener(GalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // ignore
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // ignore
    }

    @Override
    public final void onPageSelected(int position) {
        // A page that has not been created yet leaves the button state unchanged.
        View root = fragment.pager.findViewWithTag(position);
        if (root != null) {
            ImageView imageView = (ImageView) root.findViewById(R.id.preview);
            if (imageView.getDrawable() == null) {
                fragment.setFlag(WallpaperSetterFragment.FLAG_CONTENT_PROGRESS);
            } else {
                fragment.clearFlag(WallpaperSetterFragment.FLAG_CONTENT_PROGRESS);
            }
        }
        SharedCounter.count++;
    }
}
