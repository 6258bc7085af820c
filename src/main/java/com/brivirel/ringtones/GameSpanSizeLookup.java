/*
 * Gives the big ad position the layout manager's full span count so it fills a whole row, and
 * gives every other position one span.
 */
package com.brivirel.ringtones;

import android.support.v7.widget.GridLayoutManager;

import com.brivirel.ringtones.ads.AdAdapter;

final class GameSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final GamesFragment fragment;
    final GridLayoutManager layoutManager;

    GameSpanSizeLookup(GamesFragment fragment, GridLayoutManager layoutManager) {
        this.fragment = fragment;
        this.layoutManager = layoutManager;
    }

    @Override
    public final int getSpanSize(int position) {
        // With 2 columns the big ad spans 2 and any other item spans 1.
        return AdAdapter.isBigAdPosition(position) ? this.layoutManager.getSpanCount() : 1;
    }
}
