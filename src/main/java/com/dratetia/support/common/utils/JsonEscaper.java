package com.dratetia.support.common.utils;

/**
 * Makes a JSON text safe to put into JavaScript source: the line and paragraph separators, which
 * JSON allows in strings but older JavaScript does not, become \\u escapes.
 */
public class JsonEscaper {

    public static String escape(String json) {
        if (json == null) {
            return null;
        }
        return json.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
}
