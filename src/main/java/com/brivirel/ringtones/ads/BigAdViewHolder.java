/*
 * Adds a description text and a banner image to the views inherited from SmallAdViewHolder, for
 * the large first ad row, and looks them up once in the constructor.
 */
package com.brivirel.ringtones.ads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ringtonesapp.R;

public final class BigAdViewHolder extends SmallAdViewHolder {

    public TextView description;
    public ImageView banner;

    public BigAdViewHolder(View v) {
        super(v);
        description = (TextView) v.findViewById(R.id.tv_description);
        banner = (ImageView) v.findViewById(R.id.iv_ad_banner);
    }
}
