/*
 * Null and emptiness tests; text counts as non-empty as soon as it has any character.
 */
package com.dratetia.support.utils.helper;

import java.util.Collection;

/**
 * Null and emptiness checks for objects, texts and lists.
 */
public class CheckUtils {

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    /**
     * No trimming here, unlike TextHelper.isEmpty: " " is not empty.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Same answer as isNotEmpty(Collection).
     */
    public static boolean hasElements(Collection<?> list) {
        return isNotEmpty(list);
    }
}
