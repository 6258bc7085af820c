// Stand-in for PubNative's ad request listener (native ad service SDK, not served here).
package net.pubnative.library.request;

import net.pubnative.library.model.NativeAdModel;

import java.util.ArrayList;

public interface AdRequestListener {
    void onAdRequestStarted(AdRequest request);

    void onAdRequestFinished(AdRequest request, ArrayList<? extends NativeAdModel> ads);

    void onAdRequestFailed(AdRequest request, Exception exception);
}
