// Stand-in for PubNative's ad request (native ad service SDK, not served here): fetches its ads from http://ads.example/ads.json.
package net.pubnative.library.request;

import android.content.Context;

import example.ads.AdFeed;
import net.pubnative.library.model.NativeAdModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdRequest {

    public enum Endpoint {
        NATIVE
    }

    /** The request's parameters; ad_count caps the number of ads answered. */
    private final Map<String, String> parameters = new HashMap<>();

    public AdRequest(Context context) {
    }

    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    /** Tells the listener it started, then answers on the main thread with the ads or the failure. */
    public void start(Endpoint endpoint, final AdRequestListener listener) {
        listener.onAdRequestStarted(this);
        // The context, the endpoint and every parameter but ad_count are ignored here, while
        // PubNative sends them with its request to its API.
        AdFeed.fetch(new AdFeed.Callback() {
            @Override
            public void onAds(JSONArray ads) {
                String count = parameters.get("ad_count");
                int n = count == null ? ads.length() : Math.min(ads.length(), Integer.parseInt(count));
                ArrayList<NativeAdModel> models = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    JSONObject ad = ads.optJSONObject(i);
                    NativeAdModel model = new NativeAdModel();
                    model.title = ad.optString("title", null);
                    model.description = ad.optString("text", null);
                    model.ctaText = ad.optString("call_to_action", null);
                    model.iconUrl = ad.optString("icon_url", null);
                    model.bannerUrl = ad.optString("image_url", null);
                    model.portraitBannerUrl = ad.optString("portrait_image_url", null);
                    model.click_url = ad.optString("click_url", null);
                    models.add(model);
                }
                listener.onAdRequestFinished(AdRequest.this, models);
            }

            @Override
            public void onError(Exception e) {
                listener.onAdRequestFailed(AdRequest.this, e);
            }
        });
    }
}
