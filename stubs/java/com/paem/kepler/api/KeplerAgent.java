/*
 * Stand-in for the car-loan partner's Kepler SDK entry (com.paem.kepler.api.KeplerAgent), which no
 * registry serves. It opens nothing: it keeps what it was given (screen, parameters, callback) so a
 * run can see it and answer through the callback as the partner's screens would.
 */
package com.paem.kepler.api;

import android.app.Activity;

public class KeplerAgent {

    public static Activity lastActivity;
    public static String lastParams;
    public static KeplerCallback lastCallback;

    public static void startILoan(Activity activity, String params, KeplerCallback callback) {
        lastActivity = activity;
        lastParams = params;
        lastCallback = callback;
    }
}
