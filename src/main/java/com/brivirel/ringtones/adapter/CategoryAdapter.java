/*
 * Binds a list of Category items to a RecyclerView, inflating a text row, an image card or a
 * divider according to each item's type. Each clickable holder reports its adapter position to
 * onItemClick, which turns it back into a Category for the selection listener. Item ids come from
 * Category.index. The list is a copy of the constructor's argument, kept in a public field.
 */
package com.brivirel.ringtones.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.ringtones.data.Category;
import com.brivirel.ringtones.wallpapers.util.RoundedCornersCenterCrop;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ringtonesapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the category screen. It mixes three view types, chosen per item by
 * Category.type, and passes holder clicks on to the selection listener as Category objects.
 */
public final class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements OnItemClickListener {
    private Context context;
    public ArrayList<Category> categories;
    private OnItemSelectedListener<Category> listener;
    /**
     * One transformation instance is built once and shared by every card image load.
     */
    private final BitmapTransformation cornerTransform;

    public CategoryAdapter(Context context, List<Category> categories, OnItemSelectedListener<Category> listener) {
        this.context = context;
        this.listener = listener;
        // Copying means later changes to the caller's list do not change what this adapter shows.
        this.categories = new ArrayList<>(categories);
        // The corner radius is the card corner dimension in pixels plus one.
        this.cornerTransform =
                new RoundedCornersCenterCrop(context, context.getResources().getDimension(R.dimen.category_main_card_corner) + 1);
        // Stable ids require Category.index to be unique within the list, or RecyclerView may mix
        // up rows during animations.
        setHasStableIds(true);
    }

    @Override
    public final long getItemId(int position) {
        return categories.get(position).index;
    }

    @Override
    public final int getItemViewType(int position) {
        // The returned value must be 0, 1 or 2, the only types onCreateViewHolder inflates.
        return categories.get(position).type;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types: 0 = category, 1 = main category card, 2 = divider
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
            holder = new CategoryViewHolder(view, this);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_main, parent, false);
            holder = new CategoryMainViewHolder(view, this);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_divider, parent, false);
            holder = new DividerViewHolder(view);
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Divider holders match neither branch, so nothing is bound for them.
        if (holder instanceof CategoryViewHolder) {
            Category category = categories.get(position);
            CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
            categoryHolder.title.setText(category.titleRes);
            // A positive iconRes means the row has an icon; zero or a negative value means it has
            // none.
            if (category.iconRes > 0) {
                Drawable icon = ContextCompat.getDrawable(context, category.iconRes);
                int padding = (int) context.getResources().getDimension(R.dimen.category_standard_padding);
                // From API 17 on, relative drawables put the icon at the start side, so it moves
                // to the right in right-to-left layouts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    categoryHolder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
                    categoryHolder.title.setPadding(padding, 0, padding, 0);
                } else {
                    categoryHolder.title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                    categoryHolder.title.setPadding(padding, 0, padding, 0);
                }
            } else {
                // Without an icon, the start padding uses the larger dimension, and any drawable
                // left from a recycled row is removed.
                int paddingStandart = (int) context.getResources().getDimension(R.dimen.category_standard_padding);
                int paddingIncrease = (int) context.getResources().getDimension(R.dimen.category_increase_padding);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    categoryHolder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    categoryHolder.title.setPaddingRelative(paddingIncrease, 0, paddingStandart, 0);
                } else {
                    categoryHolder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    categoryHolder.title.setPadding(paddingIncrease, 0, paddingStandart, 0);
                }
            }
        } else if (holder instanceof CategoryMainViewHolder) {
            CategoryMainViewHolder mainHolder = (CategoryMainViewHolder) holder;
            Category category = categories.get(position);
            mainHolder.title.setText(category.titleRes);

            // Loading through the application context ties the request to the application's
            // lifetime rather than an activity's.
            if (category.iconRes > 0) {
                Glide.with(mainHolder.image.getContext().getApplicationContext())
                        .load(Integer.valueOf(category.iconRes))
                        .asBitmap()
                        .transform(new BitmapTransformation[]{cornerTransform})
                        .into(mainHolder.image);
            } else {
                // Clearing cancels any pending load, so a recycled card does not keep another
                // category's image.
                Glide.clear(mainHolder.image);
            }
        }
    }

    @Override
    public final int getItemCount() {
        return categories.size();
    }

    @Override
    public final void onItemClick(int position) {
        // The position comes from the clicked holder's getAdapterPosition.
        listener.onItemSelected(categories.get(position));
    }
}
