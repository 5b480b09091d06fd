/*
 * Keeps a string set of opened notice keys in "notice_keys". isSaved checks membership and saveKey
 * adds one key; both ignore a null key.
 */
package cn.branonex.financial_v2.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which notice keys the user has already opened.
 */
public class NoticeKeyUtil {

    private static final String PREFS_NAME = "notice_keys";
    private static final String KEY_SAVED = "saved_keys";

    public static boolean isSaved(Context context, String key) {
        return key != null && prefs(context).getStringSet(KEY_SAVED, new HashSet<String>()).contains(key);
    }

    public static void saveKey(Context context, String key) {
        if (key == null) {
            return;
        }
        // The stored set is copied before adding, because the set returned by getStringSet must
        // not be modified in place and writing back the same instance may not be persisted.
        Set<String> keys = new HashSet<>(prefs(context).getStringSet(KEY_SAVED, new HashSet<String>()));
        keys.add(key);
        prefs(context).edit().putStringSet(KEY_SAVED, keys).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
