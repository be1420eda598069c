/*
 * Skynet: named HTTP services on a base URL, built with the relocated Retrofit 2
 * (com.taptap.skynet.retrofit2), Gson and RxJava 1 call adapters, over OkHttp.
 */
package com.taptap.skynet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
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

    /**
     * The API of the service called name. Each call goes to the service as it is registered at that
     * time, so a service registered again (a new base URL, new interceptors) is used at once.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(String name, Class<T> api) {
        if (!SERVICES.containsKey(name)) {
            throw new IllegalStateException("Skynet service not registered: " + name);
        }
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(SERVICES.get(name), args);
            }
            try {
                return method.invoke(SERVICES.get(name).create(api), args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }
}
