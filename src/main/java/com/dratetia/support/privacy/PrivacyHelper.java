/*
 * Stores two separate acceptance flags in private "privacy" preferences; each accept call sets its
 * flag to true, and the checks read false until then. Nothing here clears a flag.
 */
package com.dratetia.support.privacy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records that the user accepted the user agreement and the privacy policy, in the "privacy"
 * preferences.
 */
public class PrivacyHelper {

    private static final String PREFS = "privacy";
    private static final String KEY_USER_AGREEMENT = "user_agreement_accepted";
    private static final String KEY_PRIVACY_POLICY = "privacy_policy_accepted";

    private static SharedPreferences prefs(Context context) {
        // The application context keeps this helper from holding an activity, and every call
        // reaches the same preferences.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void acceptUserAgreement(Context context) {
        // apply() writes to disk in the background but updates the in-memory values at once, so a
        // check right after this returns true.
        prefs(context).edit().putBoolean(KEY_USER_AGREEMENT, true).apply();
    }

    public static void acceptPrivacyPolicy(Context context) {
        prefs(context).edit().putBoolean(KEY_PRIVACY_POLICY, true).apply();
    }

    public static boolean isUserAgreementAccepted(Context context) {
        return prefs(context).getBoolean(KEY_USER_AGREEMENT, false);
    }

    public static boolean isPrivacyPolicyAccepted(Context context) {
        return prefs(context).getBoolean(KEY_PRIVACY_POLICY, false);
    }
}
