package cn.branonex.financial_v2.util;

/**
 * Text cleaning for display.
 */
public class TextSanitizer {

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }
}
