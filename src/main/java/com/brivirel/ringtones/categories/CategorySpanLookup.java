/*
 * Tells the two-column grid how wide each category cell is: view type 1 takes one column and every
 * other type spans both. It reads the fragment's adapter, so it must only run after onCreateView
 * has assigned it.
 */
package com.brivirel.ringtones.categories;

import android.support.v7.widget.GridLayoutManager;

final class CategorySpanLookup extends GridLayoutManager.SpanSizeLookup {

    final CategoriesFragment fragment;

    CategorySpanLookup(CategoriesFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final int getSpanSize(int position) {
        return fragment.adapter.getItemViewType(position) == 1 ? 1 : 2;
    }
}
