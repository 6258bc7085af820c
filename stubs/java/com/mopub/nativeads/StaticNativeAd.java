// Stand-in for MoPub's StaticNativeAd (native ad service SDK 4.0.0, not served here): one ad of http://ads.example/ads.json.
package com.mopub.nativeads;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class StaticNativeAd extends BaseNativeAd {

    private final String title;
    private final String text;
    private final String callToAction;
    private final String iconImageUrl;
    private final String mainImageUrl;
    final String clickDestinationUrl;
    /**
     * Nothing in this stub adds to extras, unlike MoPub, which fills it with the ad's extra
     * fields.
     */
    private final Map<String, Object> extras = new HashMap<>();

    StaticNativeAd(JSONObject ad) {
        title = ad.optString("title", null);
        text = ad.optString("text", null);
        callToAction = ad.optString("call_to_action", null);
        iconImageUrl = ad.optString("icon_url", null);
        mainImageUrl = ad.optString("image_url", null);
        clickDestinationUrl = ad.optString("click_url", null);
    }

    public final String getTitle() {
        return title;
    }

    public final String getText() {
        return text;
    }

    public final String getCallToAction() {
        return callToAction;
    }

    public final String getIconImageUrl() {
        return iconImageUrl;
    }

    public final String getMainImageUrl() {
        return mainImageUrl;
    }

    public final Map<String, Object> getExtras() {
        return extras;
    }
}
