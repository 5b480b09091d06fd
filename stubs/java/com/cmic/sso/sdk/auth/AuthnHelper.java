/*
 * Stand-in for the one-tap sign-in SDK's (com.cmic.sso.sdk) entry point. getToken shows the SDK's
 * BufferActivity for the sign-in; every result of it comes back through callBackResult to the
 * listener of that request, once.
 */
package com.cmic.sso.sdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cmic.sso.sdk.activity.BufferActivity;

import java.util.UUID;

import org.json.JSONObject;

public class AuthnHelper {

    private static AuthnHelper instance;

    private LoginListener listener;

    private AuthnHelper() {
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    /**
     * Starts a sign-in with the given auth types ("1" one-tap, "2" SMS code may follow); a newer
     * request replaces the listener of an older one.
     */
    public synchronized void getToken(Context context, String authType, LoginListener listener) {
        this.listener = listener;
        Intent intent = new Intent(context, BufferActivity.class);
        intent.putExtra("traceId", UUID.randomUUID().toString());
        intent.putExtra("authtype", authType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void callBackResult(String resultCode, String message, Bundle bundle, JSONObject json) {
        LoginListener target;
        synchronized (this) {
            target = listener;
            listener = null;
        }
        if (target != null) {
            target.onResult(resultCode, message, bundle, json);
        }
    }
}
