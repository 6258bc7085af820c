/*
 * Shows native ads in a list, using a larger layout with a banner and description for the first
 * row and a compact layout for every later row. Binding fills the shared title, button and icon
 * fields through the SmallAdViewHolder type, which BigAdViewHolder extends, and then the banner
 * fields for the first row. Each install button carries its row position as a tag, which
 * AdClickListener uses to look up the ad in the public ads list. Callers fill that list and notify
 * the adapter themselves.
 */
package com.brivirel.ringtones.ads;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.ringtonesapp.R;

import java.util.ArrayList;
import java.util.List;

import net.pubnative.library.model.NativeAdModel;
import timber.log.Timber;

public final class AdAdapter extends RecyclerView.Adapter {

    /**
     * AdClickListener reads this list by the tagged row position, so its contents must match the
     * rows currently bound.
     */
    public List<NativeAdModel> ads = new ArrayList<>();

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType only returns 0 or 1, so 0 gets the small layout and 1 gets the big one.
        return viewType == 0 ? new SmallAdViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_app_ad_recommended_small, parent, false))
                : new BigAdViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_app_ad_recommended_big, parent, false));
    }

    @Override
    public final void onBindViewHolder(ViewHolder vh, int position) {
        boolean isBig = isBigAdPosition(position);
        Context context = vh.itemView.getContext();

        NativeAdModel ad = ads.get(position);

        // This cast works for both view types because BigAdViewHolder is a subclass of
        // SmallAdViewHolder.
        SmallAdViewHolder holder = (SmallAdViewHolder) vh;
        holder.title.setText(ad.title);
        holder.installButton.setText(ad.ctaText);
        // The position is stored so the click listener can find this ad in ads without holding a
        // reference to the model.
        holder.installButton.setTag(position);
        holder.installButton.setOnClickListener(new AdClickListener(this));
        Glide.with(context.getApplicationContext()).load(ad.iconUrl).asBitmap()
                .format(DecodeFormat.PREFER_RGB_565).into(holder.icon);
        ad.confirmImpressionAutomatically(context.getApplicationContext(), holder.itemView, null);

        if (isBig) {

            // isBig uses the same test as getItemViewType, so this holder was created from the big
            // layout.
            BigAdViewHolder bigHolder = (BigAdViewHolder) vh;
            Timber.d("bannerUrl %s, portraitBannerUrl %s", ad.bannerUrl, ad.portraitBannerUrl);
            bigHolder.description.setText(ad.description);
            Glide.with(context.getApplicationContext())
                    .load(ad.bannerUrl)
                    .asBitmap().format(DecodeFormat.PREFER_RGB_565)
                    .into(bigHolder.banner);
        }
    }

    @Override
    public final int getItemCount() {
        return ads.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return isBigAdPosition(position) ? 1 : 0;
    }

    /**
     * Only the first row is big: with 3 ads, row 0 uses the big layout and rows 1 and 2 use the
     * small one.
     */
    public static boolean isBigAdPosition(int position) {
        return position == 0;
    }
}
