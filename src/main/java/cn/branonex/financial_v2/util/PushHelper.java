/*
 * Creates and keeps a per-install token. The first call stores a random UUID with its dashes
 * stripped, and later calls read the same value back. getPushToken returns exactly what
 * getDeviceToken returns.
 */
package cn.branonex.financial_v2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The token that names this install to the push server: made once on first use and kept in the
 * "push" preferences.
 */
public class PushHelper {

    private static final String KEY_DEVICE_TOKEN = "device_token";

    /**
     * synchronized so two first calls on different threads cannot each make and store a different
     * token; apply() writes to disk later, but the in-memory preferences hold the new value at
     * once.
     */
    public static synchronized String getDeviceToken(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("push", Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_DEVICE_TOKEN, null);
        if (TextUtils.isEmpty(token)) {
            // A UUID's 36 characters minus its four dashes leave a 32-character hex string.
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_TOKEN, token).apply();
        }
        return token;
    }

    /**
     * The token that push requests (location, unbind) carry: the push server knows the install by
     * its device token.
     */
    public static String getPushToken(Context context) {
        return getDeviceToken(context);
    }
}
