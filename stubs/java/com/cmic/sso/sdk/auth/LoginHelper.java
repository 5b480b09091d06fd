/*
 * Stand-in for the one-tap sign-in SDK's (com.cmic.sso.sdk) carrier sign-in. The carrier knows the
 * number of the SIM; here that is the device's line-1 number. login answers "103000" with a token
 * for that number in the bundle ("token"), or "200002" when the device reports no number. Sending
 * an SMS upstream (autoSmsLogin) is not offered, so it answers "200012", the switch to an SMS code.
 * Results are delivered on the main thread.
 */
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class LoginHelper {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LoginHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A helper over the given context's device.
     */
    public static LoginHelper getInstance(Context context) {
        return new LoginHelper(context);
    }

    public void login(String authType, final Bundle bundle, final LoginListener listener) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phone = telephony == null ? null : telephony.getLine1Number();
        if (TextUtils.isEmpty(phone)) {
            deliver(listener, "200002", "未获取到本机号码", bundle);
            return;
        }
        bundle.putString("token", "umc:" + phone + ":" + bundle.getString("traceId"));
        deliver(listener, "103000", "true", bundle);
    }

    public void autoSmsLogin(Bundle bundle, String authType, LoginListener listener) {
        deliver(listener, "200012", "短信登录不可用", bundle);
    }

    private void deliver(final LoginListener listener, final String result, final String message, final Bundle bundle) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result, message, bundle, null);
            }
        });
    }
}
