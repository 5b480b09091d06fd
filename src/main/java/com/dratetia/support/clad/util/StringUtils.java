/*
 * Small string helpers that treat null input without throwing: strip URL-special characters and
 * whitespace, turn null into "", and parse an int with 0 as the fallback.
 */
package com.dratetia.support.clad.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern SPECIAL_CHARS_PATTERN = Pattern.compile("[#%&+=?\\s]"); // 除特殊符号外，还有空白符（空格、制表符、换行符等）

    /**
     * 移除特殊字符
     *
     * @param str
     * @return
     */
    public static String removeSpecialChars(String str) {
        if (!TextUtils.isEmpty(str)) {
            // Every match is deleted, so "a b#c&" becomes "abc".
            return SPECIAL_CHARS_PATTERN.matcher(str).replaceAll("").trim();
        }
        // null or "" is returned unchanged.
        return str;
    }

    public static String nullToEmpty(String str) {
        if (str == null)
            return "";
        else
            return str;
    }

    public static int parseIntSafe(String str) {
        int ret = 0;
        try {
            // null, "", "12a" and values outside the int range all throw NumberFormatException and
            // so return 0, the same as the input "0".
            ret = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            ret = 0;
        }
        return ret;
    }

}
