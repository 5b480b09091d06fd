/*
 * Treats blank text as empty.
 */
package com.dratetia.support.utils.common;

/**
 * Text checks for server strings.
 */
public class TextHelper {

    /**
     * Null, "" and text of only blanks are empty.
     */
    public static boolean isEmpty(String text) {
        // trim() drops every char up to the space character, so " \n\t" counts as empty.
        return text == null || text.trim().length() == 0;
    }
}
