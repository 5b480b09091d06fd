/*
 * One shared factory, reached through Companion.getInstance. Each create call makes a new
 * QuickLogin, so helpers never share a pending callback.
 */
package com.dratetia.libraries.login.quick;

/**
 * Makes the one-tap login helpers of the login screens.
 */
public class QuickLoginFactory {

    public static final Companion Companion = new Companion();

    private static final QuickLoginFactory INSTANCE = new QuickLoginFactory();

    /**
     * passive: the login was asked for by another module (the passive login screens).
     */
    public QuickLogin create(boolean passive) {
        // QuickLogin's constructor is package-private, so code outside this package gets one here.
        return new QuickLogin(passive);
    }

    public static final class Companion {

        private Companion() {
        }

        public QuickLoginFactory getInstance() {
            return INSTANCE;
        }
    }
}
