/*
 * Applies login, profile and bind results to the stored session. JSON payloads are parsed into
 * UserInfo with the shared Gson and saved through UserSession. Success is announced by a local
 * broadcast and, for login, also by an EventBus LoginEvent. After login or binding, a welfare user
 * ID is requested when an eleven-character phone is known and none is stored yet. Cancel and
 * logout are passed on to LoginManager.
 */
package cn.branonex.financial_v2.courier.login;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.branonex.common.account.data.AccountStore;
import cn.branonex.financial_v2.event.LoginEvent;
import cn.branonex.financial_v2.api.ServerConfig;
import cn.branonex.financial_v2.app.CustomApplication;
import cn.branonex.financial_v2.model.dratetia.UserInfo;
import cn.branonex.financial_v2.model.dratetia.UserSession;
import cn.branonex.financial_v2.util.LoginManager;

import com.dratetia.support.clad.CladSettings;
import com.dratetia.support.json.GsonHolder;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SessionManager {

    /**
     * 处理登录成功数据
     */
    public static void handleLoginSuccess(String data) {
        // Malformed JSON makes Gson throw here, before anything is saved or announced.
        UserInfo userInfo = GsonHolder.getGson().fromJson(data, UserInfo.class);
        UserSession.saveUserInfo(CustomApplication.getAppContext(), userInfo);
        CladSettings.getInstance().setUser(CustomApplication.AD_USER);

        Intent intent = new Intent("receiver_login_success");
        LocalBroadcastManager.getInstance(CustomApplication.getAppContext()).sendBroadcast(intent);
        EventBus.getDefault().post(new LoginEvent(6));

        //请求福利ID
        String welfareId = UserSession.getStringValue(CustomApplication.getAppContext(), UserSession.PREFS_WELFARE_UID);
        String phone = AccountStore.getPhone(CustomApplication.getAppContext());
        // For example, an 11-character phone with no saved welfare ID triggers the request. A
        // 10-character phone or an already stored ID skips it.
        if (!TextUtils.isEmpty(phone) && phone.length() == 11 && TextUtils.isEmpty(welfareId)) {
            ServerConfig.requestWelfareUserId(CustomApplication.getAppContext(), phone);
        }
    }

    /**
     * 更新用户信息
     */
    public static void updateUserInfo(String data) {
        UserInfo userInfo = GsonHolder.getGson().fromJson(data, UserInfo.class);
        UserSession.saveUserInfo(CustomApplication.getAppContext(), userInfo);
    }

    public static void cancelLogin() {
        LoginManager.getInstance().cancel();
    }

    public static void logout() {
        LoginManager.getInstance().release(CustomApplication.getAppContext());
    }

    public static void handleBindSuccess(Map<String, Object> data, String phone) {
        // The value must be a Double: a missing key throws NullPointerException on unboxing, and
        // another type throws ClassCastException. The cast to int drops the fraction, so 2.0 and
        // 2.9 both store 2.
        double secureLevel = (Double) data.get("secure_level");
        UserSession.saveIntInfo(CustomApplication.getAppContext(), UserSession.PREFS_SECURITY, (int) secureLevel);
        // The phone is saved before the bind broadcast is sent, so the stored phone is already
        // updated when that broadcast goes out.
        AccountStore.savePhone(CustomApplication.getAppContext(), phone);

        Intent intent = new Intent("receiver_bind_phone_success");
        LocalBroadcastManager.getInstance(CustomApplication.getAppContext()).sendBroadcast(intent);

        String welfareId = UserSession.getStringValue(CustomApplication.getAppContext(), UserSession.PREFS_WELFARE_UID);
        if (!TextUtils.isEmpty(phone) && phone.length() == 11 && TextUtils.isEmpty(welfareId)) {
            ServerConfig.requestWelfareUserId(CustomApplication.getAppContext(), phone);
        }
    }
}
