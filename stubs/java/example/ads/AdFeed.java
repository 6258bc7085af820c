// Part of the ad stand-ins (MoPub, PubNative): fetches the ad list that the ad server stand-in serves at http://ads.example/ads.json.
package example.ads;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class AdFeed {

    public interface Callback {
        void onAds(JSONArray ads);

        void onError(Exception e);
    }

    /** Reads the "ads" array of the file on a background thread and answers on the main thread. */
    public static void fetch(final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream in = new URL("http://ads.example/ads.json").openStream()) {
                final JSONArray ads = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("ads");
                main.post(() -> callback.onAds(ads));
            } catch (final Exception e) {
                main.post(() -> callback.onError(e));
            }
        }, "ad-feed").start();
    }
}
