/*
 * Checks the debuggable flag of the running application at each call, returning false when
 * CustomApplication.getInstance() gives no context.
 */
package com.dratetia.support.util.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import cn.branonex.financial_v2.app.CustomApplication;

/**
 * Whether the running app is a debug build (its manifest marks it debuggable).
 */
public class DebugUtils {

    public static boolean isDebug() {
        Context context = CustomApplication.getInstance();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
