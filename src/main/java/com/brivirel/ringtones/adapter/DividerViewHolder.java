/*
 * Holder for divider rows; it keeps no child views and binds nothing.
 */
package com.brivirel.ringtones.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class DividerViewHolder extends RecyclerView.ViewHolder {
    public DividerViewHolder(View itemView) {
        super(itemView);
    }
}
