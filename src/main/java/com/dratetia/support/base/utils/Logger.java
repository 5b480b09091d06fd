/*
 * Writes debug lines under one fixed tag; callers can test isEnabled first to avoid building
 * messages while that tag's debug level is off.
 */
package com.dratetia.support.base.utils;

import android.util.Log;

/**
 * The app's debug log under the tag "Logger"; isEnabled() tells whether debug lines of that tag
 * are written (adb shell setprop log.tag.Logger DEBUG).
 */
public class Logger {

    private static final String TAG = "Logger";

    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void log(String message) {
        // Log.d is called whether or not isEnabled is true; the check is left to the caller.
        Log.d(TAG, message);
    }
}
