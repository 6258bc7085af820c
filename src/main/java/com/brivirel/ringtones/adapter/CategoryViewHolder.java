/*
 * Holds the title of a plain category row and reports a click anywhere on the row to the listener
 * as the row's current adapter position.
 */
package com.brivirel.ringtones.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ringtonesapp.R;

public final class CategoryViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    private OnItemClickListener listener;
    public TextView title;

    public CategoryViewHolder(View view, OnItemClickListener listener) {
        super(view);

        view.setOnClickListener(this);
        this.listener = listener;
        this.title = (TextView) view.findViewById(R.id.category_title);
    }

    @Override
    public final void onClick(View v) {
        listener.onItemClick(getAdapterPosition());
    }
}
