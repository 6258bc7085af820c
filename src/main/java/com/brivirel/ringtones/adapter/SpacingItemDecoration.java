/*
 * Adds equal spacing around grid items, halving the offset on one side of the first and last
 * columns. Only a GridLayoutManager gets offsets; items spanning the full width and views without
 * an adapter position are left unchanged.
 */
package com.brivirel.ringtones.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ringtonesapp.R;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int bottom;
    private int left;
    private int right;
    private int top;

    private SpacingItemDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * All four offsets use the same dimension, in pixels.
     */
    public SpacingItemDecoration(Context context) {
        this(context.getResources().getDimensionPixelSize(R.dimen.main_category_item_offset),
                context.getResources().getDimensionPixelSize(R.dimen.main_category_item_offset),
                context.getResources().getDimensionPixelSize(R.dimen.main_category_item_offset),
                context.getResources().getDimensionPixelSize(R.dimen.main_category_item_offset));
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int pos = parent.getChildAdapterPosition(view);
        // A view being removed has no adapter position, so it gets no offsets.
        if (pos < 0) return;

        // maxSpan stays -1 for other layout managers; pos % -1 is then 0, so no exception, and the
        // early return below still fires.
        int maxSpan = -1;
        RecyclerView.LayoutManager itemLayoutManager;
        itemLayoutManager = parent.getLayoutManager();
        if (itemLayoutManager instanceof GridLayoutManager) {
            maxSpan = ((GridLayoutManager) itemLayoutManager).getSpanCount();
        }

        int spanIndex = -1;
        itemLayoutManager = parent.getLayoutManager();
        if (itemLayoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) itemLayoutManager;
            GridLayoutManager.SpanSizeLookup lookup = gridLayoutManager.getSpanSizeLookup();
            // spanIndex holds the item's span size, not its column.
            spanIndex = lookup.getSpanSize(pos);
        }

        // The remainder is used as the column; e.g. with 2 spans, position 5 gives column 1. This
        // holds only when each earlier item takes one span.
        int adapterPos = pos % maxSpan;

        // Full-width items get no offsets
        if (spanIndex < 0 || adapterPos < 0) return;
        // With a single span, every item spans the full width and returns here.
        if (spanIndex == maxSpan) return;

        // Outer columns keep only half of the inner offset
        outRect.set(left, top, right, bottom);
        if (adapterPos == 0) {
            outRect.right = right / 2;
        }
        if (adapterPos == maxSpan - 1) {
            outRect.left = left / 2;
        }
    }
}
