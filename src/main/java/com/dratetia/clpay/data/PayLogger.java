/*
 * Static logging under the "clpay" tag: log writes at warning level and logDebug at debug level.
 */
package com.dratetia.clpay.data;

import android.util.Log;

/**
 * 支付流程的日志
 */
public final class PayLogger {

    private static final String TAG = "clpay";

    private PayLogger() {
    }

    public static void log(String msg) {
        Log.w(TAG, msg);
    }

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }
}
