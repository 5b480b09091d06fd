/*
 * Writes failures to the Android log under one tag: logError at error level and logException at
 * warning level, both with the stack trace.
 */
package com.dratetia.support.common.util;

import android.util.Log;

/**
 * Logs the support libraries' failures under one tag.
 */
public class LogUtils {

    private static final String TAG = "DratetiaSupport";

    public static void logError(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void logException(Exception e) {
        Log.w(TAG, String.valueOf(e), e);
    }
}
