/*
 * Fetches the ringtone list through RingtonesApi and returns the decoded RingtonesResponse to
 * RoboSpice. The static key lets callers read and write the same cache entry.
 */
package com.brivirel.ringtones.network;

import com.brivirel.ringtones.data.RingtonesResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit.Call;
import retrofit.Response;

import timber.log.Timber;

public final class RingtonesRequest extends RetrofitRequest {

    public RingtonesRequest() {
        super(RingtonesResponse.class, RingtonesApi.class);
    }

    public static String getCacheKey() {
        return "ringtones.request.key";
    }

    @Override
    public final Object loadDataFromNetwork() throws Exception {
        Timber.d("Call web service");

        Map<String, String> parameters = new HashMap<>();
        parameters.put("version", "1.0");
        parameters.put("format", "json");

        // SpiceNetworkService.addRequest sets the service before the request runs. The cast is
        // needed because RetrofitRequest is used as a raw type here.
        RingtonesApi service = (RingtonesApi) getService();

        Call<RingtonesResponse> call = service.loadRingtones(parameters);
        Response<RingtonesResponse> response = call.execute();

        // Retrofit gives a null body for an unsuccessful HTTP status, so this can return null
        // instead of throwing.
        return response.body();
    }

    @Override
    public final String getBaseApiUrl() {
        return "http://ringtones-api.example";
    }
}
