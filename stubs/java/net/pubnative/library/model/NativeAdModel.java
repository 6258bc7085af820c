// Stand-in for PubNative's native ad model (native ad service SDK, not served here): one ad of http://ads.example/ads.json.
package net.pubnative.library.model;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class NativeAdModel {

    public interface Listener {
    }

    public String title;
    public String description;
    public String ctaText;
    public String iconUrl;
    public String bannerUrl;
    public String portraitBannerUrl;
    public String click_url;
    /** Set once the ad's view has been shown. */
    private boolean impressionConfirmed;

    /** Confirms the impression once, when the view is shown. */
    public void confirmImpressionAutomatically(Context context, final View view, Listener listener) {
        // This stub ignores the listener and only logs, while PubNative's model reports the
        // impression to its server.
        view.post(() -> {
            if (!impressionConfirmed && view.isShown()) {
                impressionConfirmed = true;
                Log.i("PubNative", "impression confirmed: " + title);
            }
        });
    }
}
