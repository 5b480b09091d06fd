/*
 * Sets a badge's text and visibility in one place from a count; a null view is ignored.
 */
package cn.branonex.financial_v2.util;

import android.view.View;
import android.widget.TextView;

/**
 * Shows a count badge: a negative count hides it, 0 shows a plain dot, and larger counts show the
 * number (more than 99 shows "99+").
 */
public class BadgeViewHelper {

    public static void updateBadge(int count, TextView badgeView) {
        if (badgeView == null) {
            return;
        }
        if (count < 0) {
            badgeView.setVisibility(View.GONE);
        } else if (count == 0) {
            // Empty text leaves only the view's own background, which shows as the dot.
            badgeView.setText("");
            badgeView.setVisibility(View.VISIBLE);
        } else {
            // For example, 7 shows "7" and 100 shows "99+".
            badgeView.setText(count > 99 ? "99+" : String.valueOf(count));
            badgeView.setVisibility(View.VISIBLE);
        }
    }
}
