/*
 * Calls go in this order: isAvailable, then prepare to get the SDK helper, then requestToken, and
 * on onSuccess the token goes to loginWithToken. requestToken stores the caller's callback, and
 * the SDK listener posts its result to the main looper. There deliver takes the callback and
 * clears it in one step, so a second result, or one that comes after release, reaches no one. The
 * passive flag chosen when the object is created is sent with every server login.
 */
package com.dratetia.libraries.login.quick;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.LoginListener;
import com.dratetia.libraries.login.api.LoginApi;
import com.dratetia.libraries.login.model.LoginResponse;
import com.dratetia.support.network.ApiClient;

import org.json.JSONObject;

import retrofit2.Callback;

/**
 * One-tap login: the carrier's sign-in SDK gives a token for the SIM's number, and the login server
 * turns that token into the account's tokens.
 */
public class QuickLogin {

    /** Sign-in SDK result codes. */
    private static final String CODE_SUCCESS = "103000";
    private static final String CODE_SWITCH_TO_SMS = "200060";

    private final boolean passive;
    /**
     * Posting through this handler puts every callback on the main thread, whatever thread the SDK
     * calls from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AuthnHelper authnHelper;
    /**
     * Holds only the latest request's callback; a new requestToken replaces one that has not been
     * answered yet.
     */
    private LoginCallback callback;

    QuickLogin(boolean passive) {
        this.passive = passive;
    }

    /**
     * One-tap login needs a ready SIM card.
     */
    public boolean isAvailable(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public void prepare(Context context) {
        authnHelper = AuthnHelper.getInstance(context.getApplicationContext());
    }

    /**
     * Opens the SDK's sign-in; the result comes to callback once, on the main thread, unless
     * release was called first.
     */
    public void requestToken(Context context, LoginCallback callback) {
        this.callback = callback;
        // prepare must have run first, because authnHelper is set only there.
        authnHelper.getToken(context, "1,2", new LoginListener() {
            @Override
            public void onResult(final String result, final String message, Bundle resultData, final JSONObject data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(result, message, data);
                    }
                });
            }
        });
    }

    private void deliver(String result, String message, JSONObject data) {
        // The callback is taken and cleared before any check, so each request is delivered at most
        // once.
        LoginCallback target = callback;
        callback = null;
        if (target == null) {
            return;
        }
        // A missing data object or token gives an empty string, which then falls through to
        // onError unless the code asks for SMS.
        String token = data == null ? "" : data.optString("token");
        // Success needs both the success code and a non-empty token; the success code without a
        // token goes to onError.
        if (CODE_SUCCESS.equals(result) && token.length() > 0) {
            target.onSuccess(token);
        } else if (CODE_SWITCH_TO_SMS.equals(result)) {
            target.onNeedSwitch();
        } else {
            target.onError(message);
        }
    }

    /**
     * Logs in on the server with a one-tap token.
     */
    public void loginWithToken(Context context, String token, Callback<LoginResponse> callback) {
        // For example, a QuickLogin made with create(true) sends passive = 1.
        ApiClient.create(LoginApi.class).loginWithToken(token, passive ? 1 : 0).enqueue(callback);
    }

    /**
     * Drops the pending callback: a result arriving later is not delivered.
     */
    public void release() {
        callback = null;
    }
}
