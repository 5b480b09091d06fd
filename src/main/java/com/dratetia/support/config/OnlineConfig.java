/*
 * Keeps operator-set string values in the application's online_config preferences and replaces
 * them from the app/config endpoint. getValue reads whatever the last successful update saved, so
 * values are null until one succeeds. update is asynchronous and writes the whole new set in one
 * editor.
 */
package com.dratetia.support.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.branonex.financial_v2.app.CustomApplication;
import cn.branonex.financial_v2.model.ApiDataResponse;

import com.dratetia.support.network.ApiFactory;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;

/**
 * The online switches and values the operators set for the app, kept in the app's
 * "online_config" preferences where the config update stores them.
 */
public class OnlineConfig {

    private static final String PREFS_NAME = "online_config";

    /**
     * Created lazily under the class lock by getInstance; it holds no state of its own, because
     * all values live in preferences.
     */
    private static OnlineConfig instance;

    public static synchronized OnlineConfig getInstance() {
        if (instance == null) {
            instance = new OnlineConfig();
        }
        return instance;
    }

    /**
     * The value saved for the key, or null when there is none.
     */
    public String getValue(String key) {
        // Reads the preferences on every call, so a value saved by update shows up at once.
        return prefs().getString(key, null);
    }

    /**
     * Fetches the values from the server (app/config) and saves them in place of the old ones.
     * Without an answer with code 1 the saved values stay.
     */
    public void update() {
        ApiFactory.create(ConfigApi.class).getConfig().enqueue(new Callback<ApiDataResponse<Map<String, String>>>() {
            @Override
            public void onResponse(Call<ApiDataResponse<Map<String, String>>> call, Response<ApiDataResponse<Map<String, String>>> response) {
                ApiDataResponse<Map<String, String>> body = response.body();
                // Code 1 is the only answer taken as success. A null body (for example on an HTTP
                // error), another code, or null data leaves the old values.
                if (body != null && body.code == 1 && body.data != null) {
                    // The clear removes keys the server no longer sends. Within one editor the
                    // clear is applied before the puts, so the new values survive.
                    SharedPreferences.Editor editor = prefs().edit().clear();
                    for (Map.Entry<String, String> entry : body.data.entrySet()) {
                        editor.putString(entry.getKey(), entry.getValue());
                    }
                    editor.apply();
                }
            }

            // Network failures are dropped silently, and the saved values stay.
            @Override
            public void onFailure(Call<ApiDataResponse<Map<String, String>>> call, Throwable t) {
            }
        });
    }

    private static SharedPreferences prefs() {
        // Uses the application instance, so no caller needs to pass a context.
        return CustomApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Retrofit interface built by ApiFactory.create; the relative path app/config names the
     * endpoint.
     */
    interface ConfigApi {
        @GET("app/config")
        Call<ApiDataResponse<Map<String, String>>> getConfig();
    }
}
