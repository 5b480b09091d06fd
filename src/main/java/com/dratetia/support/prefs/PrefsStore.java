/*
 * Reads back the position LocationHelper writes into PrefsUtils' "support_tools" preferences, one
 * getter per key. Before the first fix the text fields give "" and the coordinates "0", as strings
 * for the caller to parse.
 */
package com.dratetia.support.prefs;

import android.content.Context;

import com.dratetia.support.tools.PrefsUtils;

/**
 * The last located position, as the location helper keeps it in the app's preferences
 * (PrefsUtils, keys "pre_location_*").
 */
public class PrefsStore {

    private static final String KEY_CITY = "pre_location_city";
    private static final String KEY_CITY_CODE = "pre_location_city_code";
    private static final String KEY_LAT = "pre_location_lat";
    private static final String KEY_LNG = "pre_location_lng";
    private static final String KEY_ADDRESS = "pre_location_address";

    public static String getCity(Context context) {
        // A fix whose city is null removes this key, because putString with null removes it, so
        // this returns "" again.
        return PrefsUtils.getString(context, KEY_CITY, "");
    }

    public static String getCityCode(Context context) {
        return PrefsUtils.getString(context, KEY_CITY_CODE, "");
    }

    public static String getLatitude(Context context) {
        return PrefsUtils.getString(context, KEY_LAT, "0");
    }

    public static String getLongitude(Context context) {
        return PrefsUtils.getString(context, KEY_LNG, "0");
    }

    public static String getAddress(Context context) {
        return PrefsUtils.getString(context, KEY_ADDRESS, "");
    }
}
