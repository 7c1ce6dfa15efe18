package com.calrovo.client.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the provider's API. The base URL is the system property
 * calrovo.api.url, or the provider's host when it is not set. Callbacks run on the main thread.
 */
public class BeetApiProvider {
    public static final String BASE_URL_SETTING = "calrovo.api.url";
    private static final String DEFAULT_BASE_URL = "https://api.vpn-provider.example/";

    public static BeetApi getApi() {
        Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_SETTING, DEFAULT_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build()
                .create(BeetApi.class);
    }
}
