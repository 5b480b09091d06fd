/*
 * A single static helper that turns a login's token lifetime into an absolute expiry before
 * passing both tokens to AccountStore.
 */
package com.dratetia.libraries.login.account;

import android.content.Context;

import cn.branonex.common.account.data.AccountStore;

/**
 * What the login library adds to the account store.
 */
public class AccountStoreExtensions {

    /**
     * Keeps the tokens of a login; expire is the access token's lifetime in seconds, kept as the
     * moment it runs out (milliseconds), or 0 when the server gave none.
     */
    public static void saveTokens(AccountStore store, Context context, String acToken, String rfToken, Long expire) {
        // For example, expire = 7200 saved at clock time 1,000,000 ms gives 1,000,000 + 7,200,000
        // = 8,200,000.
        long expiresAt = expire == null ? 0L : System.currentTimeMillis() + expire * 1000L;
        AccountStore.saveTokens(context, acToken, rfToken, expiresAt);
    }
}
