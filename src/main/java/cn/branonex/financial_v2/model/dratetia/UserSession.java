/*
 * Ties the login state to AccountStore: a non-empty access token means signed in. The user's info
 * is kept as one JSON string, and saving it also copies the phone and id into the account. Other
 * per-user values are stored under caller-given keys in the same preferences file. clear empties
 * both files and drops the ad library's user.
 */
package cn.branonex.financial_v2.model.dratetia;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.branonex.common.account.data.AccountStore;

import com.dratetia.support.clad.CladSettings;
import com.dratetia.support.json.GsonHolder;

/**
 * The session of the signed-in user: logged in while the account holds an access token; the
 * user's info and a few per-user values are kept in the "user_session" preferences.
 */
public class UserSession {

    public static final String PREFS_SECURITY = "secure_level";
    public static final String PREFS_WELFARE_UID = "welfare_uid";

    private static final String PREFS = "user_session";
    private static final String KEY_USER_INFO = "user_info";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isLogin(Context context) {
        // A null context counts as signed out rather than failing.
        return context != null && !TextUtils.isEmpty(AccountStore.getAccessToken(context));
    }

    /**
     * Saves the user and copies its phone and id into the account.
     */
    public static void saveUserInfo(Context context, UserInfo userInfo) {
        prefs(context).edit().putString(KEY_USER_INFO, GsonHolder.getGson().toJson(userInfo)).apply();
        // An empty phone or id leaves the account's earlier value in place, so a partial user
        // record never erases it.
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.phone)) {
                AccountStore.savePhone(context, userInfo.phone);
            }
            if (!TextUtils.isEmpty(userInfo.uid)) {
                AccountStore.saveUserId(context, userInfo.uid);
            }
        }
    }

    public static UserInfo getUserInfo(Context context) {
        String json = prefs(context).getString(KEY_USER_INFO, null);
        // Returns null when nothing has been saved or after clear has run.
        return TextUtils.isEmpty(json) ? null : GsonHolder.getGson().fromJson(json, UserInfo.class);
    }

    public static String getUID(Context context) {
        UserInfo userInfo = getUserInfo(context);
        // An empty string, not null, when there is no user or no id.
        return userInfo == null || userInfo.uid == null ? "" : userInfo.uid;
    }

    public static String getStringValue(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void saveStringInfo(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveIntInfo(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Ends the session: the user's values, the account's tokens and the ad library's user.
     */
    public static void clear(Context context) {
        // Once AccountStore is cleared the access token is gone, so isLogin returns false from
        // here on.
        prefs(context).edit().clear().apply();
        AccountStore.clear(context);
        CladSettings.getInstance().setUser(null);
    }
}
