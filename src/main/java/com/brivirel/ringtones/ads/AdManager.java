/*
 * Lazily created, process-wide holder for native ads loaded from PubNative. loadAds starts a
 * request, and AdRequestListener writes the outcome back into the loading, ads and lastLoaded
 * fields before it calls the registered listener. A caller sets listener before calling loadAds so
 * that it gets the ready callback. Static helpers open a URL in a viewer activity and measure the
 * time between two dates.
 */
package com.brivirel.ringtones.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivirel.ringtones.RingtonesApp;
import com.ringtonesapp.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.pubnative.library.model.NativeAdModel;
import timber.log.Timber;

public class AdManager {

    /**
     * volatile makes a thread that sees a non-null value also see the fully constructed object, as
     * the double-checked locking below needs.
     */
    private static volatile AdManager instance;
    public boolean loading;
    public ArrayList<NativeAdModel> ads;
    private Context context;
    public Date lastLoaded;
    public AdsLoadedListener listener;
    private String iconSize;

    public static AdManager getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each creating an instance.
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    private AdManager() {
        context = RingtonesApp.getInstance().getApplicationContext();
        // The icon dimension in pixels is mapped once to a size string the ad request accepts, for
        // example 120 px to "150x150".
        iconSize = ImageSize.closestSizeName(context.getResources().getDimensionPixelSize(R.dimen.ad_max_icon_size));
    }

    public final void loadAds() {
        Timber.d("prepareGameAds");
        net.pubnative.library.request.AdRequest adRequest = new net.pubnative.library.request.AdRequest(context);
        adRequest.setParameter("app_token", "YOUR_PUBNATIVE_APP_TOKEN");
        adRequest.setParameter("apple_idfa", "YOUR_APP_ID");
        // Each request asks for up to 25 ads with banners of a fixed size.
        adRequest.setParameter("ad_count", "25");
        adRequest.setParameter("icon_size", iconSize);
        adRequest.setParameter("banner_size", "1200x627");
        // Results arrive through AdRequestListener, which updates this same instance.
        adRequest.start(net.pubnative.library.request.AdRequest.Endpoint.NATIVE, new AdRequestListener(this));
    }

    public static void openUrl(String url, Context context) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(i);
    }

    /**
     * Gives d2 minus d1 in the requested unit, truncated, so 90000 ms in MINUTES gives 1, and the
     * result is negative when d2 is earlier.
     */
    public static long elapsed(Date d1, Date d2, TimeUnit unit) {
        return unit.convert(d2.getTime() - d1.getTime(), TimeUnit.MILLISECONDS);
    }
}
