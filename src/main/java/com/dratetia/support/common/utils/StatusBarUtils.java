/*
 * Adjusts the activity window's status bar through window flags and decor-view system UI flags,
 * and does nothing below the API level each feature needs. setStatusBarColor with a colour of
 * alpha 0 turns on layout under the status bar. fitToolbar should then be called once, so the
 * toolbar grows by the status bar height and pads its content down. setLightStatusBar toggles only
 * the icon-colour flag and keeps the other flags already set.
 */
package com.dratetia.support.common.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.branonex.financial_v2.widget.toolbar.ClToolbar;

/**
 * Status bar colour and icons. A fully transparent colour lets the screen draw under the status
 * bar; fitToolbar then keeps the toolbar's content below it.
 */
public class StatusBarUtils {

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent flag must be cleared, otherwise setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Without this flag the window does not draw the status bar background, so the colour
        // would not show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        // Starting from the current flags keeps bits set elsewhere, such as the light status bar
        // flag.
        int flags = decor.getSystemUiVisibility();
        if (Color.alpha(color) == 0) {
            // Color.TRANSPARENT has alpha 0 and takes this branch, so content is laid out under
            // the bar; Color.WHITE has alpha 255 and takes the else branch.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            // LAYOUT_STABLE is left set here; only the fullscreen layout flag is removed.
            flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Dark status bar icons on a light status bar (Android 6 and later).
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Moves the toolbar's content below the status bar that the screen draws under.
     */
    public static void fitToolbar(Activity activity, ClToolbar toolbar) {
        if (toolbar == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int statusBarHeight = getStatusBarHeight(activity);
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        // A fixed height must grow by the bar height, or the added padding would squeeze the
        // content. Zero and the negative constants such as wrap_content and match_parent are left
        // alone.
        if (params != null && params.height > 0) {
            params.height += statusBarHeight;
            toolbar.setLayoutParams(params);
        }
        // Adds to the current top padding, so the method must be called only once per toolbar, or
        // the content shifts down again.
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + statusBarHeight,
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());
    }

    private static int getStatusBarHeight(Activity activity) {
        // Looks up the framework dimension by name and returns 0 when the resource is absent,
        // which leaves the toolbar unchanged.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
