/*
 * Exposes app-side services under the courier module name "app": callers use its public methods to
 * read environment flags, city, tokens and the logged-in phone, to start login, binding, the
 * in-app browser and file downloads, and to report login and bind outcomes. Login and bind
 * requests that come with a callback go through LoginManager or BindManager and are answered with
 * a result map whose "state" key is "success" or "cancel"; without a callback, login falls back to
 * a LoginRouter screen with no result. Outcome reports such as loginSuccess and bindSuccess are
 * handed to SessionManager, which stores the session and notifies listeners.
 */
package cn.branonex.financial_v2.courier;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.branonex.common.account.data.AccountStore;
import cn.branonex.financial_v2.event.BrowserRefreshEvent;
import cn.branonex.financial_v2.app.CustomApplication;
import cn.branonex.financial_v2.courier.login.LoginRouter;
import cn.branonex.financial_v2.courier.login.SessionManager;
import cn.branonex.financial_v2.model.dratetia.UserSession;
import cn.branonex.financial_v2.service.DownloadService;
import cn.branonex.financial_v2.ui.CommonBrowserActivity;
import cn.branonex.financial_v2.util.BindManager;
import cn.branonex.financial_v2.util.BindManager.BindCallback;
import cn.branonex.financial_v2.util.LoginManager;
import cn.branonex.financial_v2.util.LoginManager.LoginCallback;
import cn.branonex.financial_v2.util.PushHelper;
import cn.branonex.financial_v2.util.ReviewModeChecker;

import com.dratetia.support.prefs.PrefsStore;
import com.dratetia.support.courier.base.CourierCallback;
import com.dratetia.support.courier.base.CourierModule;
import com.dratetia.support.courier.annotation.CourierExported;
import com.dratetia.support.courier.util.ResultBuilder;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@CourierExported(value = "app")
public class AppCourierServer implements CourierModule {

    /**
     * The lifecycle hooks are empty, so nothing runs on registration, app start or exit.
     */
    @Override
    public void onApplication(String id) {

    }

    public void onAppStart() {

    }

    public void onAppExit() {

    }

    /**
     * Every URI is declined by returning false.
     */
    @Override
    public boolean handleScheme(Context context, Uri uri) {
        return false;
    }

    /**
     * Both environment checks read the shared CustomApplication.envType: 2 makes isTestEvn true, 1
     * makes isPrePublishEvn true, and any other value makes both false.
     */
    public boolean isTestEvn() {
        return CustomApplication.envType == 2;
    }

    public boolean isPrePublishEvn() {
        return CustomApplication.envType == 1;
    }

    public String getCity() {
        return PrefsStore.getCity(CustomApplication.getAppContext());
    }

    public String getCityCode() {
        return PrefsStore.getCityCode(CustomApplication.getAppContext());
    }

    @Deprecated
    public String getACToken() {
        return AccountStore.getAccessToken(CustomApplication.getAppContext());
    }

    public String getDeviceToken() {
        return PushHelper.getDeviceToken(CustomApplication.getAppContext());
    }

    public boolean isLogin(Context context) {
        return UserSession.isLogin(context);
    }

    @Deprecated
    public void doLogin(Context context, String from, boolean banBind) {
        if (banBind) {
            LoginRouter.openPassiveLogin(context, from);
        } else {
            LoginRouter.openLogin(context);
        }
    }

    /**
     * banBind picks the flow: true passes from to LoginManager or opens the passive login screen,
     * and false uses the overload without from or the plain login screen. Each LoginCallback is
     * wrapped so the courier caller gets a map with "state" set to "success" or "cancel". A null
     * callback only opens the screen through LoginRouter and reports nothing back.
     */
    public void doLogin(Context context, String from, boolean banBind, final CourierCallback callback) {
        if (banBind) {
            if (callback != null) {
                LoginManager.getInstance().login(context, from, new LoginCallback() {
                    @Override
                    public void onSuccess() {
                        callback.call(new ResultBuilder()
                                .put("state", "success")
                                .build());
                    }

                    @Override
                    public void onCancel() {
                        callback.call(new ResultBuilder()
                                .put("state", "cancel")
                                .build());
                    }
                });

            } else {
                LoginRouter.openPassiveLogin(context, from);
            }

        } else {

            if (callback != null) {
                LoginManager.getInstance().login(context, new LoginCallback() {
                    @Override
                    public void onSuccess() {
                        callback.call(new ResultBuilder()
                                .put("state", "success")
                                .build());
                    }

                    @Override
                    public void onCancel() {
                        callback.call(new ResultBuilder()
                                .put("state", "cancel")
                                .build());
                    }
                });

            } else {
                LoginRouter.openLogin(context);
            }
        }
    }

    /**
     * needResult chooses startBindForResult over startBind. With a callback, each outcome is
     * reported as a map whose "state" is "success" or "cancel". With no callback, null is handed
     * to BindManager in its place.
     */
    public void doBind(Context context, boolean needResult, final CourierCallback callback) {
        if (needResult) {
            if (callback == null) {
                BindManager.getInstance().startBindForResult(context, null);

            } else {
                BindManager.getInstance().startBindForResult(context, new BindCallback() {
                    @Override
                    public void onSuccess() {
                        callback.call(new ResultBuilder()
                                .put("state", "success")
                                .build());
                    }

                    @Override
                    public void onCancel() {
                        callback.call(new ResultBuilder()
                                .put("state", "cancel")
                                .build());
                    }
                });
            }

        } else {

            if (callback == null) {
                BindManager.getInstance().startBind(context, null);

            } else {
                BindManager.getInstance().startBind(context, new BindCallback() {
                    @Override
                    public void onSuccess() {
                        callback.call(new ResultBuilder()
                                .put("state", "success")
                                .build());
                    }

                    @Override
                    public void onCancel() {
                        callback.call(new ResultBuilder()
                                .put("state", "cancel")
                                .build());
                    }
                });
            }
        }
    }

    /**
     * Starts CommonBrowserActivity with the URL and title as the "news_url" and "news_title"
     * extras.
     */
    public void openUrl(Context context, String url, String title) {
        Intent intent = new Intent(context, CommonBrowserActivity.class);
        intent.putExtra("news_url", url);
        intent.putExtra("news_title", title);
        // An Application context has no task of its own, so Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void openUrlWithBundle(Context context, String url, String title, Bundle bundle) {
        Intent intent = new Intent(context, CommonBrowserActivity.class);
        intent.putExtra("news_url", url);
        intent.putExtra("news_title", title);
        // The bundle is merged after the URL and title, so a bundle key "news_url" or "news_title"
        // replaces the value passed in. A null bundle adds nothing.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public String getLoginUserPhone(Context context) {
        return AccountStore.getPhone(context);
    }

    public boolean inReview(Context context) {
        return ReviewModeChecker.isReviewMode(context);
    }

    public void enterCommonBrowserActivity(Context context, String targetUrl) {
        CommonBrowserActivity.startBrowser(context, targetUrl);
    }

    /**
     * Posts BrowserRefreshEvent(1) on the default EventBus so that subscribers to that event type
     * are notified.
     */
    public void notifyBrowserRefresh() {
        EventBus.getDefault().post(new BrowserRefreshEvent(1));
    }

    /**
     * The login and bind reports below only forward to SessionManager, which parses and stores the
     * data and sends the notifications.
     */
    public void loginSuccess(String data) {
        SessionManager.handleLoginSuccess(data);
    }

    public void resetPwdSuccess(String data) {
        SessionManager.updateUserInfo(data);
    }

    public void loginCancel(){
        SessionManager.cancelLogin();
    }

    public void loginDestroy(){
        SessionManager.logout();
    }

    public void bindSuccess(Map<String,Object> data, String phone){
        SessionManager.handleBindSuccess(data,phone);
    }

    public void downloadFile(Context context, String url, String title){
        // DownloadService receives the title and URL under "extra_title" and "extra_url".
        // startService returns at once, so this method reports no download result.
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_url", url);
        context.startService(intent);
    }
}
