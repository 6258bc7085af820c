/*
 * Holds the title, image and card views of a main category item and reports clicks on the whole
 * item view as adapter positions. The adapter passed in maps the position back to its data.
 */
package com.brivirel.ringtones.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ringtonesapp.R;

public final class CategoryMainViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    private OnItemClickListener listener;
    public ImageView image;
    public TextView title;
    public CardView card;

    public CategoryMainViewHolder(View view, OnItemClickListener listener) {
        super(view);

        view.setOnClickListener(this);
        this.listener = listener;
        this.title = (TextView) view.findViewById(R.id.category_title);
        this.image = (ImageView) view.findViewById(R.id.card_image);
        this.card = (CardView) view.findViewById(R.id.card_view);
    }

    @Override
    public final void onClick(View v) {
        // The position is read at click time, so it reflects moves made since the holder was
        // bound.
        listener.onItemClick(getAdapterPosition());
    }
}
