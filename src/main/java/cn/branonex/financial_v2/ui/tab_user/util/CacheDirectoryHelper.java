/*
 * Picks a cache directory on each call. The external app cache is tried only when storage is
 * mounted and WRITE_EXTERNAL_STORAGE is granted. The internal cache stands in whenever that check
 * fails or yields null.
 */
package cn.branonex.financial_v2.ui.tab_user.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * The app's cache directory, where the image caches (such as "uil-images") live: the external
 * cache when the storage is mounted and writable by the app, else the internal cache.
 */
public class CacheDirectoryHelper {

    public static File getCacheDirectory(Context context) {
        if (context == null) {
            return null;
        }
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                == PackageManager.PERMISSION_GRANTED) {
            dir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can still return null, e.g. when the storage becomes unavailable, so
        // this fallback covers that case too.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }
}
