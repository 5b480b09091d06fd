/*
 * Android Application subclass that keeps itself in a static field during onCreate. Static getters
 * use it to hand out its context and the LoanServiceManager shared by the loan screens. onCreate
 * also registers the courier servers and hands the ad library its user when someone is signed in.
 */
package cn.branonex.financial_v2.app;

import android.app.Application;
import android.content.Context;

import cn.branonex.common.account.data.AccountStore;
import cn.branonex.financial_v2.courier.AppCourierServer;
import cn.branonex.financial_v2.manager.LoanServiceManager;
import cn.branonex.financial_v2.model.dratetia.UserSession;

import com.dratetia.libraries.login.LoginCourierServer;
import com.dratetia.support.clad.CladSettings;
import com.dratetia.support.courier.CourierManager;
import com.dratetia.support.prefs.PrefsStore;

/**
 * The app's Application: the app context for code without one, the environment and the
 * car-service manager shared by the loan screens. A signed-in user is the ad library's user.
 */
public class CustomApplication extends Application {

    /**
     * The server environment: 0 production, 1 pre-publish, 2 test.
     */
    public static int envType = 0;

    private static CustomApplication instance;
    private static LoanServiceManager loanServiceManager;

    /**
     * The signed-in user as the ad library sees it: the account's token and the located city's code.
     */
    public static final CladSettings.User AD_USER = new CladSettings.User() {
        @Override
        public String getToken() {
            return AccountStore.getAccessToken(instance);
        }

        @Override
        public String getCityCode() {
            return PrefsStore.getCityCode(instance);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: getAppContext, getInstance and AD_USER's getters all read it and fail on null
        // before this point.
        instance = this;
        loanServiceManager = new LoanServiceManager(this);
        CourierManager.getInstance().register(new AppCourierServer(), new LoginCourierServer());
        // Only a signed-in start hands the ad library a user; UserSession.clear sets it back to
        // null at logout.
        CladSettings.getInstance().setUser(UserSession.isLogin(this) ? AD_USER : null);
    }

    public static CustomApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static LoanServiceManager getLoanServiceManager() {
        return loanServiceManager;
    }
}
