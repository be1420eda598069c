/*
 * Skynet: named HTTP services on a base URL, built with the relocated Retrofit 2
 * (com.taptap.skynet.retrofit2), Gson and RxJava 1 call adapters, over OkHttp.
 */
package com.taptap.skynet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class Skynet {
    private static final Map<String, Retrofit> SERVICES = new ConcurrentHashMap<>();

    private Skynet() {
    }

    /** Registers, or replaces, the service called name; each interceptor sees every request. */
    public static void registerService(String name, String baseUrl, Interceptor... interceptors) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        for (Interceptor interceptor : interceptors) {
            client.addInterceptor(interceptor);
        }
        String url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        SERVICES.put(name, new Retrofit.Builder()
                .baseUrl(url)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build());
    }

    /** The API of the service called name. */
    public static <T> T getService(String name, Class<T> api) {
        Retrofit retrofit = SERVICES.get(name);
        if (retrofit == null) {
            throw new IllegalStateException("Skynet service not registered: " + name);
        }
        return retrofit.create(api);
    }
}
