package com.dratetia.support.account;

import android.content.Context;
import android.text.TextUtils;

import cn.branonex.common.account.data.AccountStore;

import com.dratetia.support.courier.CourierRouter;
import com.dratetia.support.courier.RouteRequest;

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
        return new LoginDispatcher(context.getApplicationContext());
    }

    /**
     * Logged in while the account holds an access token.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(AccountStore.getAccessToken(context));
    }

    /**
     * Opens the login; it does not wait for its outcome.
     */
    public void requestLogin() {
        RouteRequest request = new RouteRequest.Builder()
                .module("login")
                .action("main")
                .build();
        CourierRouter.getInstance().start(context, request);
    }
}
