/*
 * Fetches the wallpaper list for one screen size through WallpapersApi and returns the decoded
 * WallpapersResponse. The static key names its cache entry.
 */
package com.brivirel.ringtones.network;

import com.brivirel.ringtones.data.WallpapersResponse;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit.Call;
import retrofit.Response;

import timber.log.Timber;

public final class WallpapersRequest extends RetrofitRequest {

    /**
     * Width and height passed by the caller, used only to build the resolution parameter.
     */
    private int width;
    private int height;

    public WallpapersRequest(int width, int height) {
        super(WallpapersResponse.class, WallpapersApi.class);
        this.width = width;
        this.height = height;
    }

    public static String getCacheKey() {
        return "wallpapers.request.key";
    }

    @Override
    public final Object loadDataFromNetwork() throws Exception {
        Timber.d("Call web service");

        Map<String, String> parameters = new HashMap<>();
        parameters.put("version", "1.0");
        // Formatted as width x height, so 1080 and 1920 give 1080x1920. Locale.ENGLISH keeps ASCII
        // digits whatever the device locale is.
        parameters.put("resolution", String.format(Locale.ENGLISH, "%1$dx%2$d", width, height));
        parameters.put("ios_version", "9.0");

        WallpapersApi service = (WallpapersApi) getService();

        Call<WallpapersResponse> call = service.loadCategories(parameters);
        Response<WallpapersResponse> response = call.execute();

        // May be null when the HTTP status is unsuccessful.
        return response.body();
    }

    @Override
    public final String getBaseApiUrl() {
        return "http://wallpapers-api.example";
    }
}
