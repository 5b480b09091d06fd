/*
 * Reads and writes strings in one private "support_tools" preferences file through the application
 * context; LocationHelper writes the location keys here and PrefsStore reads them.
 */
package com.dratetia.support.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in the "support_tools" preferences.
 */
public class PrefsUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("support_tools", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply() saves in the background; readers in this process see the new value at once.
        prefs(context).edit().putString(key, value).apply();
    }
}
