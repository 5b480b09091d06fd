/*
 * Stand-in for the one-tap sign-in SDK's (com.cmic.sso.sdk) logger: writes to the Android log.
 */
package com.cmic.sso.sdk.utils;

import android.util.Log;

public class LogUtils {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
