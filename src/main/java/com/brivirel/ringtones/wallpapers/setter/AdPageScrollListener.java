/*
 * Tracks pager scrolling for AdGalleryFragment. Partway through a drag it decides which page is
 * about to become current, so the set button is hidden early for ad pages. It also holds adapter
 * refreshes until the pager is idle.
 */
package com.brivirel.ringtones.wallpapers.setter;

import android.support.v4.view.ViewPager;

import com.brivirel.ringtones.wallpapers.adapter.NativeAdPagerAdapter;

final class AdPageScrollListener implements ViewPager.OnPageChangeListener {

    final AdGalleryFragment owner;
    /**
     * Holds the page last passed to refreshItemAd; -1 means none, which forces the next check.
     */
    int selectedPage;
    private boolean scrolling, pendingNotify, userScrolled;
    private int lastPosition;

    AdPageScrollListener(AdGalleryFragment owner) {
        this.owner = owner;
        selectedPage = -1;
    }

    public final void refreshIfPending() {
        if (scrolling) {
            pendingNotify = true;
        } else {
            owner.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onPageScrolled(int adSelectedPage, float offset, int offsetPixels) {
        // An offset of exactly 0 or 1 means the pager rests on a page, so nothing is decided.
        if (offset >= 1.0f || offset <= 0.0f) {
            return;
        }

        NativeAdPagerAdapter adapter = (NativeAdPagerAdapter) owner.adapter;
        boolean selectedHasAd = adapter.hasAdAt(lastPosition);

        float adaptedOffset;

        // The rounding point shifts with where the drag started. For example, starting from page 3
        // with no ad, position 3 and offset 0.2 give round(3.5) = 4; with an ad at page 3 the
        // offset must reach 0.6.
        if (lastPosition == adSelectedPage) {
            if (!selectedHasAd) {
                adaptedOffset = offset + 0.3f;
            } else {
                adaptedOffset = offset - 0.1f;
            }
        }

        else if (selectedHasAd) {
            adaptedOffset = offset + 0.3f;
        } else {
            adaptedOffset = offset - 0.1f;
        }

        int newSelectedPage = Math.round(adSelectedPage + adaptedOffset);

        if (selectedPage != newSelectedPage) {
            selectedPage = newSelectedPage;
            owner.refreshItemAd(newSelectedPage);
        }
    }

    @Override
    public final void onPageSelected(int position) {

        // A selection made while scrolling updates lastPosition only once the pager goes idle.
        if (scrolling) {
            userScrolled = true;
        }

        NativeAdPagerAdapter adapter = (NativeAdPagerAdapter) owner.adapter;
        adapter.currentPosition = position;

        if (adapter.isAdAt(position)) {
            adapter.markAdClicked(-1);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (userScrolled) {
                lastPosition = owner.pager.getCurrentItem();
                userScrolled = false;
            }

            scrolling = false;

            // The deferred refresh runs once the scroll ends, and the button state is checked
            // again for the page the pager landed on.
            if (pendingNotify) {
                pendingNotify = false;
                owner.adapter.notifyDataSetChanged();
                owner.refreshItemAd(owner.pager.getCurrentItem());
            }
        } else {
            scrolling = true;
        }
    }
}
