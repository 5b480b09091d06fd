/*
 * Builds Retrofit services that all share one OkHttpClient with 15-second connect and read
 * timeouts and ServerConfig.LocalServerInterceptor on every call. create() makes a new Retrofit
 * each time and reads ServerConfig.getBaseUrl() then, so services made after the base URL changes
 * use the new URL.
 */
package com.dratetia.support.network;

import cn.branonex.financial_v2.api.ServerConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Makes the retrofit services of the app over ServerConfig's base URL, on one shared OkHttpClient.
 */
public class ApiFactory {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(new ServerConfig.LocalServerInterceptor())
            .build();

    public static OkHttpClient getClient() {
        return CLIENT;
    }

    public static <T> T create(Class<T> service) {
        return create(service, CLIENT);
    }

    public static <T> T create(Class<T> service, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(ServerConfig.getBaseUrl())
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }
}
