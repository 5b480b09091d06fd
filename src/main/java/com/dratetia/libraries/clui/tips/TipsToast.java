/*
 * Static helpers for short toasts: showTip centres the toast on screen and showToast keeps the
 * default position. A null context or null or empty text returns without showing anything.
 */
package com.dratetia.libraries.clui.tips;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short toasts of the library screens: showTip in the middle of the screen, showToast at the
 * usual place. An empty text shows nothing.
 */
public class TipsToast {

    public static void showTip(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The application context is passed, so the toast holds no reference to the calling
        // screen.
        Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToast(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
