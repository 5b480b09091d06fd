package cn.branonex.financial_v2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dratetia.support.config.OnlineConfig;

/**
 * The app is in review while the online config names its own version as the one under store
 * review ("review_version").
 */
public class ReviewModeChecker {

    public static boolean isReviewMode(Context context) {
        String reviewVersion = OnlineConfig.getInstance().getValue("review_version");
        if (TextUtils.isEmpty(reviewVersion)) {
            return false;
        }
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return TextUtils.equals(reviewVersion, version);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
