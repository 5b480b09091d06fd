package com.dratetia.libraries.login;

import android.app.Activity;

import cn.branonex.common.account.data.AccountStore;

import com.dratetia.libraries.clui.tips.TipsToast;
import com.dratetia.libraries.login.account.AccountStoreExtensions;
import com.dratetia.libraries.login.api.LoginApi;
import com.dratetia.libraries.login.model.FillUserInfoOpenOauthModel;
import com.dratetia.libraries.login.model.LoginResponse;
import com.dratetia.libraries.login.util.LoginNavigator;
import com.dratetia.support.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Gives a platform account ("model" extra) the checked phone with an SMS code sent to it; the
 * server then logs the account in, and the screen closes with RESULT_OK once the app is told.
 */
public final class ThirdBindPhoneActivity extends BindPhoneActivity {

    private FillUserInfoOpenOauthModel model;

    @Override
    public void initViews() {
        model = (FillUserInfoOpenOauthModel) getIntent().getParcelableExtra("model");
        super.initViews();
    }

    @Override
    protected String getPhone() {
        return model.getPhone();
    }

    @Override
    protected void submit(String code) {
        ApiClient.create(LoginApi.class).loginWithOauthPhone(model.getPlatform(), model.getOpenId(), getPhone(), code)
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        if (isActivityDestroyed()) {
                            return;
                        }
                        LoginResponse body = response.body();
                        if (body == null) {
                            onFailure(call, null);
                            return;
                        }
                        if (body.getCode() == 1 && body.data != null) {
                            AccountStoreExtensions.saveTokens(AccountStore.INSTANCE, ThirdBindPhoneActivity.this,
                                    body.data.getAc_token(), body.data.getRf_token(), body.data.getExpire());
                            setResult(Activity.RESULT_OK);
                            LoginNavigator.onLoginSuccess(type, ThirdBindPhoneActivity.this);
                        } else {
                            progressDialog.dismiss();
                            TipsToast.showTip(ThirdBindPhoneActivity.this, body.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        if (!isActivityDestroyed()) {
                            progressDialog.dismiss();
                            TipsToast.showTip(ThirdBindPhoneActivity.this, "网络异常");
                        }
                    }
                });
    }
}
