/*
 * Builds a fresh map on every call with app version, channel and cuuid from MediaScanner and
 * device model and OS release from android.os.Build, so a caller may add entries without affecting
 * anyone else.
 */
package com.dratetia.support.clad.net;

import android.content.Context;
import android.os.Build;

import com.dratetia.support.common.util.MediaScanner;

import java.util.HashMap;
import java.util.Map;

/**
 * The device and app facts sent with every request to the app's own hosts.
 */
public class CommonParams {

    public static Map<String, String> getParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("appVersion", MediaScanner.getVersionName(context));
        params.put("channel", MediaScanner.getChannel(context));
        params.put("cuuid", MediaScanner.getCuuid(context));
        params.put("model", Build.MODEL);
        params.put("osVersion", Build.VERSION.RELEASE);
        return params;
    }
}
