/*
 * Decides whether one-tap login may be offered by asking the sign-in SDK's AuthTypeConfig which
 * auth types it lists, through the single shared INSTANCE.
 */
package com.dratetia.libraries.login.util;

import com.cmic.sso.sdk.AuthTypeConfig;

/**
 * Which ways of logging in the library may use.
 */
public class LoginRules {

    public static final LoginRules INSTANCE = new LoginRules();

    private LoginRules() {
    }

    /**
     * One-tap login is on while the sign-in SDK offers its one-tap way ("1").
     */
    public boolean isQuickLoginEnabled() {
        return AuthTypeConfig.getAuthTypes().contains("1");
    }
}
