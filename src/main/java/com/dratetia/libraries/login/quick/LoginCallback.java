/*
 * QuickLogin calls one of the three methods per token request, chosen by the sign-in SDK's result
 * code.
 */
package com.dratetia.libraries.login.quick;

/**
 * Outcome of asking the sign-in SDK for a one-tap token; called on the main thread.
 */
public interface LoginCallback {

    /**
     * The token is never empty here, because QuickLogin sends an empty token to onError.
     */
    void onSuccess(String token);

    /**
     * The one-tap login failed or was cancelled; msg says why and may be empty.
     */
    void onError(String msg);

    /**
     * The SDK asks to log in with an SMS code instead.
     */
    void onNeedSwitch();
}
