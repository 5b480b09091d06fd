/*
 * Logs each opened page at info level as "open" followed by the name; a null name is logged as
 * "open null".
 */
package com.dratetia.support.common.utils;

import android.util.Log;

/**
 * Writes the name of every page the user opens to the log (tag "PageLogger").
 */
public class PageLogger {

    public static void logPage(String pageName) {
        Log.i("PageLogger", "open " + pageName);
    }
}
