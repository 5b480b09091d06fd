/*
 * Lets library code check and start login without login code of its own: isLoggedIn reads the host
 * app's UserSession and requestLogin hands off to LoginRouter, both using the application context
 * kept at creation.
 */
package com.dratetia.support.account;

import android.content.Context;

import cn.branonex.financial_v2.courier.login.LoginRouter;
import cn.branonex.financial_v2.model.dratetia.UserSession;

/**
 * Login state for library screens, and the way they ask for a login: the request goes through the
 * courier to the login module's "main" screen, so the library needs no login code of its own.
 */
public class LoginDispatcher {

    private final Context context;

    private LoginDispatcher(Context context) {
        this.context = context;
    }

    /**
     * A dispatcher over the application context; it keeps no state of its own.
     */
    public static LoginDispatcher getInstance(Context context) {
        // Keeping the application context rather than the caller's activity means a dispatcher
        // never holds on to a screen; every call builds a new dispatcher.
        return new LoginDispatcher(context.getApplicationContext());
    }

    /**
     * Logged in while the account holds an access token.
     */
    public boolean isLoggedIn() {
        return UserSession.isLogin(context);
    }

    /**
     * Opens the login; it does not wait for its outcome.
     */
    public void requestLogin() {
        // The caller learns nothing here, so it must check isLoggedIn again later, for instance
        // when its screen resumes.
        LoginRouter.openLogin(context);
    }
}
