/*
 * Static helpers that carry a launch intent's extras from screen to screen. isFrom reads the
 * source code, and forwardFrom copies every extra into the intent for the next screen. openBrowser
 * then takes the url extra on that screen and consumes it.
 */
package cn.branonex.financial_v2.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.branonex.financial_v2.ui.CommonBrowserActivity;

/**
 * Moves the launch intent's extras along the start: the int extra "from" names where the launch
 * came from (0, or none, for the launcher icon), the string extra "url" a page to show once the
 * main screen is up.
 */
public class Navigator {

    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_URL = "url";

    /**
     * A missing "from" reads as 0, so isFrom(intent, 0) is true for a plain launch; a null intent
     * gives false for every source, 0 included.
     */
    public static boolean isFrom(Intent intent, int source) {
        return intent != null && intent.getIntExtra(EXTRA_FROM, 0) == source;
    }

    /**
     * Opens the target screen with the launch intent's extras.
     */
    public static void forwardFrom(Activity activity, Intent launchIntent, Class<? extends Activity> target) {
        Intent intent = new Intent(activity, target);
        // All extras are copied, "from" and "url" alike, so the target can still call isFrom and
        // openBrowser on its own getIntent().
        if (launchIntent != null && launchIntent.getExtras() != null) {
            intent.putExtras(launchIntent.getExtras());
        }
        activity.startActivity(intent);
    }

    /**
     * Shows the intent's page in the in-app browser, once: the extra is taken off the intent.
     */
    public static void openBrowser(Activity activity, Intent intent) {
        String url = intent == null ? null : intent.getStringExtra(EXTRA_URL);
        if (!TextUtils.isEmpty(url)) {
            // Removing the extra before starting the browser means a second call on the same
            // intent object finds no url and does nothing.
            intent.removeExtra(EXTRA_URL);
            CommonBrowserActivity.startBrowser(activity, url);
        }
    }
}
