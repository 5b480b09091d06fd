/*
 * Static pass-throughs to AccountStore, so library code reads the token, user id and phone without
 * depending on the account module directly; nothing is cached here.
 */
package com.dratetia.support.account;

import android.content.Context;

import cn.branonex.common.account.data.AccountStore;

/**
 * The signed-in account's values as library screens read them; they live in the app's one
 * account store.
 */
public class PrefsStore {

    public static String getAuthToken(Context context) {
        return AccountStore.getAccessToken(context);
    }

    public static String getUserId(Context context) {
        return AccountStore.getUserId(context);
    }

    public static String getUserPhone(Context context) {
        return AccountStore.getPhone(context);
    }
}
