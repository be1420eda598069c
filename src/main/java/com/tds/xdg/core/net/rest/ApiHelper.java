/*
 * Registers the backend service with Skynet. An interceptor adds the shared query parameters to
 * every outgoing request and, when a user is logged in, an authorization header.
 */
package com.tds.xdg.core.net.rest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.taptap.skynet.Skynet;
import com.tds.xdg.account.TDSGlobalAccountComponent;
import com.tds.xdg.account.bean.TDSAccessToken;
import com.tds.xdg.architecture.utils.GUIDHelper;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.core.TDSGlobalSDK;
import com.tds.xdg.core.constants.Constants;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Sets up the SDK's backend service.
 */
public class ApiHelper {

    /**
     * Registers the "tds" Skynet service on baseUrl. Every request carries the common queries of
     * Constants.HTTP_COMMON_QUERIES and, once the user has logged in, the access token.
     */
    public static void initSkynet(Context context, String clientId, String baseUrl) {
        // The application context is captured by the interceptor, which lives as long as the
        // registration, so a passed activity is not held.
        final Context appContext = context.getApplicationContext();
        String appVersion = "";
        String appVersionCode = "";
        // The version is read once, here. If the lookup throws, both values stay "", and requests
        // still go out with empty version parameters.
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            appVersion = info.versionName;
            appVersionCode = String.valueOf(info.getLongVersionCode());
        } catch (Exception ignored) {
        }
        // Final copies let the lambda capture values that the try block assigned.
        final String versionName = appVersion;
        final String versionCode = appVersionCode;
        // The lambda runs once per request. Language, device id, time and token are read anew each
        // time, so a language switch or a login takes effect without registering again.
        Skynet.registerService(Constants.RETROFIT_NAME, baseUrl, chain -> {
            Request request = chain.request();
            HttpUrl url = request.url().newBuilder()
                    .addQueryParameter(Constants.HTTP_COMMON_QUERIES.HEAD_CLIENT_ID, clientId)
                    .addQueryParameter(Constants.HTTP_COMMON_QUERIES.HEAD_APP_VERSION_NUM, versionName)
                    .addQueryParameter(Constants.HTTP_COMMON_QUERIES.HEAD_APP_VERSION_CODE, versionCode)
                    .addQueryParameter(Constants.HTTP_COMMON_QUERIES.HEAD_LANGUAGE, Res.INSTANCE.getLang())
                    .addQueryParameter(Constants.HTTP_COMMON_QUERIES.HEAD_DID, GUIDHelper.INSTANCE.getUID())
                    .addQueryParameter(Constants.HTTP_COMMON_QUERIES.HEAD_PLATFORM, "Android")
                    .addQueryParameter(Constants.HTTP_COMMON_QUERIES.HEAD_PACKAGE_NAME, appContext.getPackageName())
                    .addQueryParameter(Constants.HTTP_COMMON_QUERIES.HEAD_SDK_VERSION, TDSGlobalSDK.getVersionName())
                    .addQueryParameter(Constants.HTTP_COMMON_QUERIES.HEAD_BRAND, Build.BRAND)
                    .addQueryParameter(Constants.HTTP_COMMON_QUERIES.HEAD_MODEL, Build.MODEL)
                    .addQueryParameter(Constants.HTTP_COMMON_QUERIES.HEAD_OS_VERSION, Build.VERSION.RELEASE)
                    .addQueryParameter(Constants.HTTP_COMMON_QUERIES.HEAD_TIME, String.valueOf(System.currentTimeMillis() / 1000))
                    .build();
            Request.Builder builder = request.newBuilder().url(url);
            // The token is fetched per request, so before login or after logout no header is sent.
            TDSAccessToken token = TDSGlobalAccountComponent.INSTANCE.getAccessToken();
            if (token != null) {
                // header replaces any Authorization header the request already carries.
                builder.header(Constants.HTTP_COMMON_HEADERS.HEAD_AUTHUORATIONS, token.toAuthorization());
            }
            // The rebuilt request goes on down the chain in place of the original.
            return chain.proceed(builder.build());
        });
    }
}
