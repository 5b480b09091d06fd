/*
 * Exits the app by having the shared ActivityMonitor finish every activity it tracks.
 */
package cn.branonex.common;

import android.app.Activity;

import com.dratetia.support.monitor.ActivityMonitor;

/**
 * Leaves the app: every screen that is still open is finished.
 */
public class AppExitHelper {

    public static void exit(Activity activity) {
        ActivityMonitor.getInstance().finishAll();
    }
}
