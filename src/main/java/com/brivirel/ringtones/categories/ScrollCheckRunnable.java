/*
 * Decides after layout whether the category toolbar should collapse as the list scrolls. If the
 * last fully visible row comes before the last item, the list overflows, so the scroll and
 * exit-until-collapsed flags are set. Otherwise CategoryFragment.resetToolbarScroll sets the flags
 * to 0. For example, with 30 items and row 9 the last fully visible, collapsing is on; with 5
 * items all visible, the toolbar stays fixed.
 */
package com.brivirel.ringtones.categories;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ringtonesapp.R;

final class ScrollCheckRunnable implements Runnable {

    final CategoryFragment fragment;

    ScrollCheckRunnable(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // getView is null once the view is destroyed, so a run posted before that does nothing.
        View rootView = fragment.getView();
        if (rootView != null) {
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.ringtones_recycler);
            int lastPosition = recyclerView.getAdapter().getItemCount() - 1;
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            boolean clampBottom = false;
            if (lm instanceof LinearLayoutManager) {
                LinearLayoutManager llm = ((LinearLayoutManager) lm);
                clampBottom = Math.abs(llm.findLastCompletelyVisibleItemPosition()) < lastPosition;
            }

            if (clampBottom) {
                CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.toolbar_layout);
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbarLayout.getLayoutParams();
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
                toolbarLayout.setLayoutParams(params);
            } else {
                CategoryFragment.resetToolbarScroll(rootView);
            }
        }
    }

}
