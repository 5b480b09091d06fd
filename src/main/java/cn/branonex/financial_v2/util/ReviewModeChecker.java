/*
 * Compares the online config's "review_version" with this app's version name by exact string
 * equality. An unset or empty config value always means not in review, whatever the installed
 * version.
 */
package cn.branonex.financial_v2.util;

import android.content.Context;
import android.text.TextUtils;

import com.dratetia.support.common.util.MediaScanner;
import com.dratetia.support.config.OnlineConfig;

/**
 * The app is in review while the online config names its own version as the one under store
 * review ("review_version").
 */
public class ReviewModeChecker {

    public static boolean isReviewMode(Context context) {
        String reviewVersion = OnlineConfig.getInstance().getValue("review_version");
        return !TextUtils.isEmpty(reviewVersion) && reviewVersion.equals(MediaScanner.getVersionName(context));
    }
}
