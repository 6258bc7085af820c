/*
 * Caches the title, install button and icon views of an ad row so that they are looked up once per
 * inflated view. It is also the base of BigAdViewHolder, which lets AdAdapter bind the shared
 * fields through this type for both layouts.
 */
package com.brivirel.ringtones.ads;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ringtonesapp.R;

public class SmallAdViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView installButton;
    public ImageView icon;

    public SmallAdViewHolder(View v) {
        super(v);
        title = (TextView) v.findViewById(R.id.tv_app_name);
        installButton = (TextView) v.findViewById(R.id.btn_install);
        icon = (ImageView) v.findViewById(R.id.iv_app_icon);

    }
}
