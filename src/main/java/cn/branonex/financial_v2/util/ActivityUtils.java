/*
 * Gives callbacks one check before they update the UI. The fragment check builds on the activity
 * check, so both cover null, finishing and destroyed screens.
 */
package cn.branonex.financial_v2.util;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Whether a screen is gone, so that late network answers do not touch dead views.
 */
public class ActivityUtils {

    /**
     * True for a null activity, or one that is finishing or destroyed.
     */
    public static boolean isActivityFinished(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * True when the fragment is null, not added, or its activity is finished.
     */
    public static boolean isFinishing(Fragment fragment) {
        // The terms are checked left to right, so getActivity is called only on an added fragment.
        return fragment == null || !fragment.isAdded() || isActivityFinished(fragment.getActivity());
    }
}
