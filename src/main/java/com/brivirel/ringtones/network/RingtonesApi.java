/*
 * Retrofit description of the ringtone list call: a GET on the relative path android with query
 * parameters supplied by the caller.
 */
package com.brivirel.ringtones.network;

import com.brivirel.ringtones.data.RingtonesResponse;

import java.util.Map;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface RingtonesApi {

    @GET("android")
    Call<RingtonesResponse> loadRingtones(@QueryMap Map<String, String> parameters);

}
