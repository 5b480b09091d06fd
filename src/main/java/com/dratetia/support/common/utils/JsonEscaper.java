/*
 * Escapes a JSON string in place by chained replacements; a null input gives null.
 */
package com.dratetia.support.common.utils;

/**
 * Makes a JSON text safe to put into JavaScript source: the line and paragraph separators, which
 * JSON allows in strings but older JavaScript does not, become \\u escapes. "%" becomes "%25", so
 * that a javascript: URL, whose percent escapes are decoded before it runs, hands the text on as
 * it was.
 */
public class JsonEscaper {

    public static String escape(String json) {
        if (json == null) {
            return null;
        }
        // The first two replacements add no percent signs, so only real ones are escaped. For
        // example, 50% becomes 50%25, which URL decoding turns back into 50%.
        return json.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029").replace("%", "%25");
    }
}
