// Part of the ad stand-ins (MoPub, PubNative): fetches the ad list that the ad server stand-in serves at http://ads.example/ads.json.
package example.ads;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class AdFeed {

    public static final String URL = "http://ads.example/ads.json";

    public interface Callback {
        void onAds(JSONArray ads);

        void onError(Exception e);
    }

    /** Reads the "ads" array of the file on a background thread and answers on the main thread. */
    public static void fetch(final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final JSONArray ads = new JSONObject(read(URL)).getJSONArray("ads");
                main.post(() -> callback.onAds(ads));
            } catch (final Exception e) {
                main.post(() -> callback.onError(e));
            }
        }, "ad-feed").start();
    }

    private static String read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
