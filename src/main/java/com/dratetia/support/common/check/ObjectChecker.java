/*
 * Single static null test, the same as writing object == null.
 */
package com.dratetia.support.common.check;

/**
 * Null checks for any object.
 */
public class ObjectChecker {

    public static boolean isNull(Object object) {
        return object == null;
    }
}
