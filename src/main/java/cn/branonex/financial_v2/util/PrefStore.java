/*
 * Writes one boolean flag to the private "app_prefs" file through the application context, saved
 * asynchronously with apply().
 */
package cn.branonex.financial_v2.util;

import android.content.Context;

/**
 * The app's own flags, kept in the "app_prefs" preferences.
 */
public class PrefStore {

    public static void putBoolean(Context context, String key, boolean value) {
        context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).apply();
    }
}
