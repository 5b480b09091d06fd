/*
 * Static hand-offs from the login screens to the app's courier module. A login success reads the
 * access token just saved and fetches the user with it. finishLogin then calls the app, posts the
 * LoginEvent and finishes the activity, in that order. Cancellation and phone binding only call
 * the app.
 */
package com.dratetia.libraries.login.util;

import android.app.Activity;

import cn.branonex.common.account.data.AccountStore;
import cn.branonex.financial_v2.api.DratetiaUserApi;
import cn.branonex.financial_v2.model.dratetia.UserInfoResponse;

import com.dratetia.libraries.login.event.LoginEvent;
import com.dratetia.support.courier.CourierManager;
import com.dratetia.support.json.GsonHolder;
import com.dratetia.support.network.ApiClient;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Where the login screens go once a login or a binding ends: the app is told through its courier
 * module "app", and the screen closes.
 */
public class LoginNavigator {

    /**
     * The account's tokens are saved: fetches the user with them, hands the user to the app
     * (loginSuccess), posts LoginEvent(type) and closes the activity. Without an answer the app is
     * still told, with an empty user, since the account is logged in already.
     */
    public static void onLoginSuccess(final int type, final Activity activity) {
        // The token is read back from the store, so saveTokens must run before this call.
        String token = AccountStore.getAccessToken(activity.getApplicationContext());
        ApiClient.create(DratetiaUserApi.class).getLoginInfoByToken(token).enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                UserInfoResponse body = response.body();
                // Only code 1 with data counts. Any other answer, including an HTTP error whose
                // body is null, sends an empty JSON object.
                boolean known = body != null && body.code == 1 && body.data != null;
                // The user goes to the app as JSON text built by the shared Gson.
                finishLogin(type, activity, known ? GsonHolder.getGson().toJson(body.data) : "{}");
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                finishLogin(type, activity, "{}");
            }
        });
    }

    private static void finishLogin(int type, Activity activity, String userJson) {
        CourierManager.getInstance().call("app", "loginSuccess", userJson);
        // Posted after the app call, so subscribers see an app that has already been told.
        EventBus.getDefault().post(new LoginEvent(type));
        activity.finish();
    }

    /**
     * A login screen closed without a login.
     */
    public static void onLoginCancel() {
        CourierManager.getInstance().call("app", "loginCancel");
    }

    /**
     * A phone was bound to the account: the app keeps the account's new values and the phone.
     */
    public static void onBindSuccess(Map<String, Object> data, String phone) {
        // data is passed on exactly as the bind answer gave it.
        CourierManager.getInstance().call("app", "bindSuccess", data, phone);
    }
}
