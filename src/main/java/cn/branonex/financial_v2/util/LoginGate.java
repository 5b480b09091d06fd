/*
 * Reads the login state through UserSession with the application context, so callers need no
 * context of their own.
 */
package cn.branonex.financial_v2.util;

import cn.branonex.financial_v2.app.CustomApplication;
import cn.branonex.financial_v2.model.dratetia.UserSession;

/**
 * The app's screens sit behind the login gate.
 */
public class LoginGate {

    /**
     * True while nobody is signed in (for instance after the session ended with a screen open):
     * back then closes the screen at once instead of stepping back through it.
     */
    public static boolean shouldFinishOnBack() {
        return !UserSession.isLogin(CustomApplication.getAppContext());
    }
}
