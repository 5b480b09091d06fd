/*
 * Keeps the signed-in account's tokens, expiry, phone and user id in one private preferences file.
 * The file is always reached through the application context, so any Context works. Getters return
 * an empty string when nothing is stored, which UserSession reads as signed out.
 */
package cn.branonex.common.account.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in account: tokens, phone and user id, kept in the "account" preferences.
 */
public class AccountStore {

    public static final AccountStore INSTANCE = new AccountStore();

    private static final String PREFS = "account";
    private static final String KEY_ACCESS_TOKEN = "ac_token";
    private static final String KEY_REFRESH_TOKEN = "rf_token";
    private static final String KEY_EXPIRE = "expire";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_USER_ID = "user_id";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getAccessToken(Context context) {
        return prefs(context).getString(KEY_ACCESS_TOKEN, "");
    }

    public static String getPhone(Context context) {
        return prefs(context).getString(KEY_PHONE, "");
    }

    public static String getUserId(Context context) {
        return prefs(context).getString(KEY_USER_ID, "");
    }

    /**
     * Writes all three token values in one edit, so apply() commits them together; apply() updates
     * memory at once and writes the file in the background.
     */
    public static void saveTokens(Context context, String accessToken, String refreshToken, long expire) {
        prefs(context).edit()
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .putString(KEY_REFRESH_TOKEN, refreshToken)
                .putLong(KEY_EXPIRE, expire)
                .apply();
    }

    public static void savePhone(Context context, String phone) {
        prefs(context).edit().putString(KEY_PHONE, phone).apply();
    }

    public static void saveUserId(Context context, String userId) {
        prefs(context).edit().putString(KEY_USER_ID, userId).apply();
    }

    /**
     * Removes every key in the file, phone and user id included, not only the tokens.
     */
    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
