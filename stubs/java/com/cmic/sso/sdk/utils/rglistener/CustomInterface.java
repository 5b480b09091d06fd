/*
 * Stand-in for the one-tap sign-in SDK's (com.cmic.sso.sdk) custom click listener of its pages.
 */
package com.cmic.sso.sdk.utils.rglistener;

import android.content.Context;

public interface CustomInterface {

    void onClick(Context context);
}
