/*
 * Keeps two values in the "host_store" preferences. The environment number is read with default 0
 * and is never written in this class. The host list string is stored verbatim by cacheHosts and
 * returned by getCachedHosts.
 */
package cn.branonex.financial_v2.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The host list of the last successful lookup, kept as the server sent it (sealed), and the server
 * environment that the lookup asks for (0 or below: the default one). Kept in the "host_store"
 * preferences.
 */
public class HostStore {

    private static final String KEY_ENV = "env";
    private static final String KEY_HOSTS = "hosts";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("host_store", Context.MODE_PRIVATE);
    }

    public static int getEnv(Context context) {
        return prefs(context).getInt(KEY_ENV, 0);
    }

    public static String getCachedHosts(Context context) {
        // Null until cacheHosts has run once; the string comes back exactly as stored, so any
        // unsealing is left to the caller.
        return prefs(context).getString(KEY_HOSTS, null);
    }

    public static void cacheHosts(Context context, String hosts) {
        prefs(context).edit().putString(KEY_HOSTS, hosts).apply();
    }
}
