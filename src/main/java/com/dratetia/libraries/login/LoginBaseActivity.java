/*
 * Subclasses supply a layout id and initViews. onCreate calls them in that order after it looks up
 * the toolbar, so initViews can rely on getToolbar. The class also offers two network pieces
 * shared by the screens: sendSmsCode with a 60-second resend countdown, and loginCallback, which
 * turns a login answer into saved tokens and a hand-off to LoginNavigator. Every request callback
 * is an Answer, which checks the destroyed flag that onDestroy sets first, so no result reaches a
 * closed screen; onDestroy also cancels the running countdown.
 */
package com.dratetia.libraries.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import cn.branonex.common.account.data.AccountStore;
import cn.branonex.financial_v2.widget.toolbar.ClToolbar;

import com.dratetia.libraries.clui.NoStatusBarActivity;
import com.dratetia.libraries.clui.tips.TipsToast;
import com.dratetia.libraries.clui.tips.dialog.LoadingDialog;
import com.dratetia.libraries.login.account.AccountStoreExtensions;
import com.dratetia.libraries.login.api.LoginApi;
import com.dratetia.libraries.login.model.LoginResponse;
import com.dratetia.libraries.login.util.LoginNavigator;
import com.dratetia.support.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the login library's screens with a layout: sets the layout, finds the toolbar (id
 * navigationBar, whose back arrow closes the screen), then calls initViews.
 */
public abstract class LoginBaseActivity extends NoStatusBarActivity {

    /**
     * Null when the layout has no navigationBar view, so callers check it before use.
     */
    private ClToolbar toolbar;
    /**
     * Set at the start of onDestroy and never cleared; Answer reads it before it delivers
     * anything.
     */
    private boolean destroyed;
    /**
     * Holds only the latest countdown, which onDestroy cancels.
     */
    private CountDownTimer codeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before findViewById can find the toolbar, and before initViews
        // runs.
        setContentView(getLayoutId());
        toolbar = (ClToolbar) findViewById(R.id.navigationBar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through onBackPressed, so any override of the back key applies to the
                    // arrow too.
                    onBackPressed();
                }
            });
        }
        initViews();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public ClToolbar getToolbar() {
        return toolbar;
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    /**
     * Asks the server to send an SMS code to phone; once it is sent, sendView counts 60 seconds
     * down and cannot be tapped meanwhile. The server's message is shown either way.
     */
    protected void sendSmsCode(String phone, final TextView sendView) {
        // Disabled before the request so repeated taps cannot send several codes. It is enabled
        // again right away on failure, or when the countdown ends after a success.
        sendView.setEnabled(false);
        ApiClient.create(LoginApi.class).sendSmsCode(phone).enqueue(new Answer<LoginResponse>() {
            @Override
            void onAnswer(LoginResponse body) {
                // The server's message is shown whether or not the code was sent.
                TipsToast.showToast(LoginBaseActivity.this, body.getMsg());
                if (body.getCode() == 1) {
                    startCountDown(sendView);
                } else {
                    sendView.setEnabled(true);
                }
            }

            @Override
            void onNoAnswer() {
                sendView.setEnabled(true);
                TipsToast.showToast(LoginBaseActivity.this, "网络异常");
            }
        });
    }

    /**
     * Handles the server's answer to a login: code 1 saves the tokens, calls onLoggedIn and tells
     * the app through LoginNavigator with the login's type; another code or no answer closes the
     * progress dialog and shows why.
     */
    protected Callback<LoginResponse> loginCallback(final LoadingDialog progressDialog, final int type) {
        return new Answer<LoginResponse>() {
            @Override
            void onAnswer(LoginResponse body) {
                // Code 1 without data counts as a failure.
                if (body.getCode() == 1 && body.data != null) {
                    // The tokens are saved before onLoggedIn and LoginNavigator run, because
                    // onLoginSuccess reads the access token back from the account store.
                    AccountStoreExtensions.saveTokens(AccountStore.INSTANCE, LoginBaseActivity.this,
                            body.data.getAc_token(), body.data.getRf_token(), body.data.getExpire());
                    onLoggedIn();
                    LoginNavigator.onLoginSuccess(type, LoginBaseActivity.this);
                } else {
                    // The dialog is dismissed only here and in onNoAnswer; on success it stays
                    // until the screen closes.
                    progressDialog.dismiss();
                    TipsToast.showTip(LoginBaseActivity.this, body.getMsg());
                }
            }

            @Override
            void onNoAnswer() {
                progressDialog.dismiss();
                TipsToast.showTip(LoginBaseActivity.this, "网络错误，请稍后重试");
            }
        };
    }

    /**
     * A login answered by loginCallback succeeded; its tokens are saved.
     */
    protected void onLoggedIn() {
    }

    private void startCountDown(final TextView sendView) {
        // The current label is kept so onFinish can put it back after the seconds were shown.
        final CharSequence label = sendView.getText();
        codeTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The division rounds up, so a partial second still counts: 59,400 ms left shows
                // 60s, and 58,001 ms shows (58,001 + 999) / 1000 = 59s.
                sendView.setText((millisUntilFinished + 999L) / 1000L + "s");
            }

            @Override
            public void onFinish() {
                sendView.setText(label);
                sendView.setEnabled(true);
            }
        };
        codeTimer.start();
    }

    /**
     * A server answer for this screen: dropped once the screen is destroyed; a failed request or
     * an empty answer goes to onNoAnswer.
     */
    abstract class Answer<T> implements Callback<T> {

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // A response for a destroyed screen is dropped without calling either hook.
            if (destroyed) {
                return;
            }
            T body = response.body();
            // Retrofit gives a null body for an unsuccessful HTTP status, so an error status also
            // ends in onNoAnswer.
            if (body == null) {
                onNoAnswer();
            } else {
                onAnswer(body);
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            if (!destroyed) {
                onNoAnswer();
            }
        }

        abstract void onAnswer(T body);

        abstract void onNoAnswer();
    }

    @Override
    protected void onDestroy() {
        // Set before anything else, so callbacks that arrive during teardown are already ignored.
        destroyed = true;
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        super.onDestroy();
    }
}
