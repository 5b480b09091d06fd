/*
 * Reads device facts from the framework: the screen width from display metrics and the maker from
 * Build.
 */
package com.dratetia.support.common.utils;

import android.content.Context;
import android.os.Build;

/**
 * Facts about the device: its screen and its maker.
 */
public class DeviceUtils {

    /**
     * Gives the width in pixels of the context's current display metrics.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Whether the device's brand is the given one, ignoring case (e.g. "OPPO").
     */
    public static boolean isBrand(String brand) {
        // Checks both Build fields, so a match on either counts; a null brand never matches.
        return brand != null && (brand.equalsIgnoreCase(Build.BRAND) || brand.equalsIgnoreCase(Build.MANUFACTURER));
    }
}
