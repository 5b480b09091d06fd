package com.dratetia.support.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.branonex.financial_v2.app.CustomApplication;

/**
 * The online switches and values the operators set for the app, kept in the app's
 * "online_config" preferences where the config update stores them.
 */
public class OnlineConfig {

    private static final String PREFS_NAME = "online_config";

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
        SharedPreferences prefs = CustomApplication.getInstance()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }
}
