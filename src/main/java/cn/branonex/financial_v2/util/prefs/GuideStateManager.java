/*
 * Stores guide state in the private "guide_state" preferences. It holds the version code saved
 * when the guide was last left, which reads as -1 until saveVersion runs. It also holds an int
 * login state written by setLoginState.
 */
package cn.branonex.financial_v2.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the guide remembers between starts: the app version whose guide was last completed, and
 * the login state the user screen leaves for it.
 */
public class GuideStateManager {

    private static final String PREFS_NAME = "guide_state";
    private static final String VERSION_KEY = "guide_version";
    private static final String LOGIN_STATE_KEY = "login_state";

    /**
     * The version code saved when the guide was last left, or -1 when it never was.
     */
    public static int getSavedVersion(Context context) {
        return prefs(context).getInt(VERSION_KEY, -1);
    }

    public static void saveVersion(Context context, int versionCode) {
        prefs(context).edit().putInt(VERSION_KEY, versionCode).apply();
    }

    /**
     * Only written in this class; the meaning of the int is set by the screens that write and read
     * it.
     */
    public static void setLoginState(Context context, int state) {
        prefs(context).edit().putInt(LOGIN_STATE_KEY, state).apply();
    }

    /**
     * Uses the context as given, not its application context, unlike the other stores; either way
     * the same named file is opened.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
