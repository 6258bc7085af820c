/*
 * RoboSpice service that wires Retrofit into requests and Moshi into the cache. Each
 * RetrofitRequest that passes through addRequest gets a Retrofit service for its interface before
 * it is queued. createCacheManager registers the Moshi file persister factory as the only
 * persister.
 */
package com.brivirel.ringtones.network;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit.MoshiConverterFactory;
import retrofit.Retrofit;

public class SpiceNetworkService extends SpiceService {

    /**
     * Holds Retrofit services keyed by interface class and reuses them across requests for the
     * life of this service.
     */
    private Map<Class<?>, Object> serviceCache = new HashMap<>();

    @Override
    public void addRequest(CachedSpiceRequest<?> request, Set<RequestListener<?>> listRequestListener) {

        if (request.getSpiceRequest() instanceof RetrofitRequest) {
            RetrofitRequest retrofitedRequest = (RetrofitRequest) request.getSpiceRequest();

            Class<?> clazz = retrofitedRequest.getRetrofitedInterfaceClass();
            String baseApiUrl = retrofitedRequest.getBaseApiUrl();
            Object service = serviceCache.get(clazz);
            // Only the first request for an interface sets its base URL. Later requests for the
            // same interface reuse that service, whatever their own getBaseApiUrl returns.
            if (service == null) {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(baseApiUrl)
                        .addConverterFactory(MoshiConverterFactory.create())
                        .build();
                service = retrofit.create(clazz);
                serviceCache.put(clazz, service);
            }
            ((RetrofitRequest) request.getSpiceRequest()).setService(service);
        }
        // Called after the service is set, so the request does not run without one.
        super.addRequest(request, listRequestListener);
    }

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        CacheManager cacheManager = new CacheManager();
        cacheManager.addPersister(new MoshiCacheManager(application, getCacheFolder()));
        return cacheManager;
    }

    public File getCacheFolder() {
        return null;
    }
}
