/*
 * Stand-in for the one-tap sign-in SDK's (com.cmic.sso.sdk) resource lookup: resources of the app's
 * package by name.
 */
package com.cmic.sso.sdk.utils;

import android.content.Context;

public class ResourceHelper {

    public static int getLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
