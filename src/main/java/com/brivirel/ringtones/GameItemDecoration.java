/*
 * Adds spacing around cells in the games grid. Ordinary items get mid spacing on top, plus on the
 * right when their adapter position is not a multiple of the column count. Items in the last row
 * also get big bottom spacing, and the big ad position gets big top spacing only.
 */
package com.brivirel.ringtones;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivirel.ringtones.ads.AdAdapter;

import timber.log.Timber;

final class GameItemDecoration extends RecyclerView.ItemDecoration {
    final GamesFragment fragment;
    final int columnCount;
    final int spacing;
    final int bigSpacing;

    GameItemDecoration(GamesFragment fragment, int columnCount, int spacing, int bigSpacing) {
        this.fragment = fragment;
        this.columnCount = columnCount;
        this.spacing = spacing;
        this.bigSpacing = bigSpacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        if (!AdAdapter.isBigAdPosition(childAdapterPosition)) {
            // With 2 columns, positions 1, 3 and 5 get right spacing and 0, 2 and 4 get none; raw
            // adapter positions are counted, big ad included.
            if (childAdapterPosition % this.columnCount != 0) {
                outRect.right = this.spacing;
            }

            // number of items in the last row
            int lastRowCount;
            // With 2 columns, 8 items give 7 % 2 = 1, so 1 item sits in the last row; 7 items give
            // 6 % 2 = 0, which becomes 2.
            if ((lastRowCount = (this.fragment.adapter.getItemCount() - 1) % this.columnCount) == 0) {
                lastRowCount = this.columnCount;
            }

            // With 8 items and a last row of 1, position 6 leaves 2 > 1 and gets top spacing only,
            // while position 7 leaves 1 and also gets big bottom spacing.
            if (this.fragment.adapter.getItemCount() - childAdapterPosition > lastRowCount) {
                outRect.top = this.spacing;
            } else {
                outRect.top = this.spacing;
                outRect.bottom = this.bigSpacing;
            }
        } else {
            // The big ad position gets only big top spacing.
            outRect.top = this.bigSpacing;
        }

        Timber.d("getItemOffsets childAdapterPosition %d, outRect %s", childAdapterPosition, outRect.toShortString());
    }
}
