/*
 * Converts dp to pixels with the system display density, rounding half up: 3dp at density 1.5
 * gives 4.5 + 0.5 = 5 pixels.
 */
package com.dratetia.support.common.util;

import android.content.res.Resources;

/**
 * dp to pixels on the device's screen.
 */
public class DipUtils {

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
