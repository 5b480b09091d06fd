/*
 * Stand-in for the one-tap sign-in SDK's (com.cmic.sso.sdk) result listener: a result code, its
 * message, the sign-in's bundle and the result as JSON (either of the last two may be null).
 */
package com.cmic.sso.sdk.auth;

import android.os.Bundle;

import org.json.JSONObject;

public interface LoginListener {

    void onResult(String result, String message, Bundle resultData, JSONObject data);
}
