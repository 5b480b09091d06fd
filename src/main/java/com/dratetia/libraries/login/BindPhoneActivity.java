/*
 * Reads the phone and a type from the intent, shows the phone in the label, and lets the user
 * request an SMS code and then submit it from the toolbar's done item. The done item checks that a
 * code was typed, shows a loading dialog that cannot be cancelled and calls submit, which a
 * subclass may replace. getPhone is the only source of the phone for the label, the code request
 * and the submit, so overriding it changes all three. Every answer path in submit dismisses the
 * dialog, and onDestroy dismisses it again in case the screen closes first.
 */
package com.dratetia.libraries.login;

import android.app.Activity;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.branonex.common.account.data.AccountStore;
import cn.branonex.financial_v2.widget.toolbar.ClToolbar;

import com.dratetia.libraries.clui.tips.TipsToast;
import com.dratetia.libraries.clui.tips.dialog.LoadingDialog;
import com.dratetia.libraries.login.api.LoginApi;
import com.dratetia.libraries.login.model.BindPhoneResponse;
import com.dratetia.libraries.login.util.LoginNavigator;
import com.dratetia.support.network.ApiClient;

/**
 * Binds the checked phone ("phone" extra) to the signed-in account with an SMS code sent to it;
 * a bind that succeeds tells the app and closes with RESULT_OK.
 */
public class BindPhoneActivity extends LoginBaseActivity {

    private String phone;
    /**
     * Sent to the server unchanged with the bind; it is 1 when the intent has no "type" extra, and
     * 2 picks the other toolbar title.
     */
    protected int type;
    private EditText codeInput;
    /**
     * Protected so a subclass can pass it to loginCallback, which dismisses it on failure.
     */
    protected LoadingDialog progressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.cllg_activity_bind_phone;
    }

    @Override
    public void initViews() {
        phone = getIntent().getStringExtra("phone");
        type = getIntent().getIntExtra("type", 1);
        progressDialog = new LoadingDialog(this);
        // Not cancellable, so the back key cannot close it while a request is running.
        progressDialog.setCancelable(false);
        ((TextView) findViewById(R.id.cllg_bind_phone_text)).setText(getString(R.string.cllg_code_sent_to, getPhone()));
        codeInput = (EditText) findViewById(R.id.cllg_code_edit);
        codeInput.setOnFocusChangeListener(new FocusBackgroundListener(findViewById(R.id.cllg_code_layout)));
        final TextView sendCodeView = (TextView) findViewById(R.id.cllg_send_code);
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode(getPhone(), sendCodeView);
            }
        });

        ClToolbar toolbar = getToolbar();
        // getToolbar is null when the layout has no navigationBar view; the done item is added
        // only when a toolbar exists.
        if (toolbar != null) {
            toolbar.setTitle(type == 2 ? "更换手机号码" : "绑定手机号码");
            MenuItem doneItem = toolbar.getMenu().add(0, 0, 0, "完成");
            MenuItemCompat.setShowAsAction(doneItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            doneItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    String code = codeInput.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        TipsToast.showToast(BindPhoneActivity.this, "请输入验证码");
                    } else {
                        progressDialog.showLoading("正在提交..");
                        submit(code);
                    }
                    // Returning true marks the click as handled, whether or not a request was
                    // sent.
                    return true;
                }
            });
        }
    }

    protected String getPhone() {
        return phone;
    }

    /**
     * Binds the phone on the server with the code.
     */
    protected void submit(String code) {
        // The access token kept by the account store authorizes the bind, and the phone comes from
        // getPhone.
        ApiClient.create(LoginApi.class).bindPhone(AccountStore.getAccessToken(this), getPhone(), code, type)
                .enqueue(new Answer<BindPhoneResponse>() {
                    @Override
                    void onAnswer(BindPhoneResponse body) {
                        progressDialog.dismiss();
                        // On code 1, LoginNavigator passes the server's new values and the phone
                        // to the app before the caller gets RESULT_OK. Any other code leaves the
                        // screen open and shows the server's message.
                        if (body.code == 1) {
                            LoginNavigator.onBindSuccess(body.data, getPhone());
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            TipsToast.showTip(BindPhoneActivity.this, body.msg);
                        }
                    }

                    @Override
                    void onNoAnswer() {
                        progressDialog.dismiss();
                        TipsToast.showTip(BindPhoneActivity.this, "网络异常");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window is closed while the activity
        // still exists.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
