/*
 * Reports whether the device lacks a connected network using ConnectivityManager's active network
 * info.
 */
package com.dratetia.support.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True when the device has no connected network.
     */
    public static boolean isNetworkUnavailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing manager and no active network both count as unavailable, as does a network
        // that exists but is not connected.
        return info == null || !info.isConnected();
    }
}
