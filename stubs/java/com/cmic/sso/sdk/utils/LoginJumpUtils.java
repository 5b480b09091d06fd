/*
 * Stand-in for the one-tap sign-in SDK's (com.cmic.sso.sdk) page switching. The SDK's own SMS code
 * and authorization pages are not part of the stand-in: the SMS code page is reported as result
 * "200060" (switch to an SMS code login, message "reasondynamicsms"), and the authorization page
 * reports the bundle's "resultCode" with its "token" at once.
 */
package com.cmic.sso.sdk.utils;

import android.content.Context;
import android.os.Bundle;

import com.cmic.sso.sdk.auth.AuthnHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginJumpUtils {

    public static void startSmsCodeLogin(Context context, Bundle bundle) {
        AuthnHelper.getInstance(context).callBackResult("200060", bundle.getString("reasondynamicsms"), bundle, null);
    }

    public static void startWithResultCode(Context context, Bundle bundle) {
        String resultCode = bundle.getString("resultCode");
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", resultCode);
            json.put("token", bundle.getString("token"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        AuthnHelper.getInstance(context).callBackResult(resultCode, "", bundle, json);
    }
}
