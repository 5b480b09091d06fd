/*
 * Keeps BindPhoneActivity's screen and done item but reads the phone from the model. It replaces
 * the bind with a platform-account login, whose answer goes to the shared loginCallback.
 */
package com.dratetia.libraries.login;

import android.app.Activity;

import com.dratetia.libraries.login.api.LoginApi;
import com.dratetia.libraries.login.model.FillUserInfoOpenOauthModel;
import com.dratetia.support.network.ApiClient;

/**
 * Gives a platform account ("model" extra) the checked phone with an SMS code sent to it; the
 * server then logs the account in, and the screen closes with RESULT_OK once the app is told.
 */
public final class ThirdBindPhoneActivity extends BindPhoneActivity {

    private FillUserInfoOpenOauthModel model;

    @Override
    public void initViews() {
        // The model must be read before super.initViews, which calls getPhone for the label.
        model = (FillUserInfoOpenOauthModel) getIntent().getParcelableExtra("model");
        super.initViews();
    }

    @Override
    protected String getPhone() {
        return model.getPhone();
    }

    @Override
    protected void submit(String code) {
        // The dialog shown by the done item is dismissed by loginCallback only on failure; on
        // success it stays until LoginNavigator finishes the screen.
        ApiClient.create(LoginApi.class).loginWithOauthPhone(model.getPlatform(), model.getOpenId(), getPhone(), code)
                .enqueue(loginCallback(progressDialog, type));
    }

    @Override
    protected void onLoggedIn() {
        // Set before LoginNavigator finishes the screen, so the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK);
    }
}
