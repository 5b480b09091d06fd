package com.dratetia.libraries.login;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import cn.branonex.financial_v2.widget.toolbar.ClToolbar;

import com.dratetia.libraries.clui.NoStatusBarActivity;
import com.dratetia.libraries.clui.tips.TipsToast;
import com.dratetia.libraries.login.api.LoginApi;
import com.dratetia.libraries.login.model.LoginResponse;
import com.dratetia.support.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the login library's screens with a layout: sets the layout, finds the toolbar (id
 * navigationBar, whose navigation button closes the screen), then calls initViews.
 */
public abstract class LoginBaseActivity extends NoStatusBarActivity {

    private ClToolbar toolbar;
    private boolean destroyed;
    private CountDownTimer codeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        toolbar = (ClToolbar) findViewById(R.id.navigationBar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
        sendView.setEnabled(false);
        ApiClient.create(LoginApi.class).sendSmsCode(phone).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (destroyed) {
                    return;
                }
                LoginResponse body = response.body();
                if (body == null) {
                    onFailure(call, null);
                    return;
                }
                TipsToast.showToast((Context) LoginBaseActivity.this, body.getMsg());
                if (body.getCode() == 1) {
                    startCountDown(sendView);
                } else {
                    sendView.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                if (!destroyed) {
                    sendView.setEnabled(true);
                    TipsToast.showToast((Context) LoginBaseActivity.this, "网络异常");
                }
            }
        });
    }

    private void startCountDown(final TextView sendView) {
        final CharSequence label = sendView.getText();
        codeTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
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

    @Override
    protected void onDestroy() {
        destroyed = true;
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        super.onDestroy();
    }
}
