/*
 * RoboSpice Retrofit request that also names the base URL SpiceNetworkService uses to build its
 * service.
 */
package com.brivirel.ringtones.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public abstract class RetrofitRequest<T, R> extends RetrofitSpiceRequest<T, R> {

    public RetrofitRequest(Class<T> clazz, Class<R> tClass) {
        super(clazz, tClass);
    }

    public abstract String getBaseApiUrl();

}
