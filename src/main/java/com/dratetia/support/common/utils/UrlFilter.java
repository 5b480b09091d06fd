/*
 * Decides, by URL prefix, whether a web view link is refused.
 */
package com.dratetia.support.common.utils;

import android.text.TextUtils;

/**
 * Links a web view must not load: empty ones, and local files other than the app's own assets.
 */
public class UrlFilter {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    public static boolean isBlocked(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("file:") && !lower.startsWith(ASSET_PREFIX);
    }
}
