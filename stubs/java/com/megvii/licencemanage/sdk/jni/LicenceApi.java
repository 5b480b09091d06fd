/*
 * Stand-in for the megvii licence library's native bridge (com.megvii.licencemanage.sdk.jni
 * .LicenceApi), which no registry serves. The licence server cannot be had, so this stand-in always
 * refuses: no licence is ever handed out and none can be set.
 */
package com.megvii.licencemanage.sdk.jni;

import android.content.Context;

public class LicenceApi {

    /** The error code the refusing stand-in answers with. */
    public static final int REFUSED = 4;

    public static String nativeGetLicense(Context context, String modelName, int timeout, long[] leftTime) {
        return String.valueOf(REFUSED);
    }

    public static int nativeSetLicense(Context context, String licence) {
        return REFUSED;
    }
}
