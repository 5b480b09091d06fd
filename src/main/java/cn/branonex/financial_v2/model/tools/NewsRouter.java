/*
 * Maps a service entry's cmd to the screen that shows it. getConfig returns one shared RouteConfig
 * naming the browser activity for addresses, and null for everything else, so callers must check
 * for null before opening anything.
 */
package cn.branonex.financial_v2.model.tools;

import android.app.Activity;

import cn.branonex.financial_v2.ui.CommonBrowserActivity;

/**
 * Which screen a service entry's cmd opens. A cmd "url:ADDRESS" (or a plain http(s) address) opens
 * the in-app browser; any other cmd has no route.
 */
public class NewsRouter {

    public static class RouteConfig {

        public final Class<? extends Activity> activityClass;

        public RouteConfig(Class<? extends Activity> activityClass) {
            this.activityClass = activityClass;
        }
    }

    private static final RouteConfig BROWSER = new RouteConfig(CommonBrowserActivity.class);

    public static RouteConfig getConfig(String cmd) {
        if (cmd == null) {
            return null;
        }
        if (cmd.startsWith("url:") || cmd.startsWith("http://") || cmd.startsWith("https://")) {
            return BROWSER;
        }
        return null;
    }
}
