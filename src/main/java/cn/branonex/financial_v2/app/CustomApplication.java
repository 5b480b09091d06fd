package cn.branonex.financial_v2.app;

import android.app.Application;
import android.content.Context;

import cn.branonex.financial_v2.courier.AppCourierServer;
import cn.branonex.financial_v2.manager.LoanServiceManager;

import com.dratetia.libraries.login.LoginCourierServer;
import com.dratetia.support.courier.CourierManager;

/**
 * The app's Application: the app context for code without one, the environment and the
 * car-service manager shared by the loan screens.
 */
public class CustomApplication extends Application {

    /**
     * The server environment: 0 production, 1 pre-publish, 2 test.
     */
    public static int envType = 0;

    private static CustomApplication instance;
    private static LoanServiceManager loanServiceManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        loanServiceManager = new LoanServiceManager(this);
        CourierManager.getInstance().register(new AppCourierServer(), new LoginCourierServer());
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
