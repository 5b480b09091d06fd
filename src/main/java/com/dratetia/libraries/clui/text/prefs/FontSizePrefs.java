/*
 * Reads the stored font level from private preferences; -1 means none is stored, which
 * FontSizeUtils.getFontDimension maps to MEDIUM.
 */
package com.dratetia.libraries.clui.text.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置偏好
 */
public class FontSizePrefs {

    private static String PREFS_NAME = "clui_config_prefs";

    private static String FONT_SIZE_KEY = "setting_text_font_size";

    public static int getTextFontSize(Context context) {
        SharedPreferences config = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return config.getInt(FONT_SIZE_KEY, -1);
    }

}
