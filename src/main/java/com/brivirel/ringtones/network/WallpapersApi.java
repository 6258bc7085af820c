/*
 * Retrofit description of the wallpaper list call: a GET on api/lists/wallpapers with query
 * parameters supplied by the caller.
 */
package com.brivirel.ringtones.network;

import com.brivirel.ringtones.data.WallpapersResponse;

import java.util.Map;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface WallpapersApi {

    @GET("api/lists/wallpapers")
    Call<WallpapersResponse> loadCategories(@QueryMap Map<String, String> parameters);

}
