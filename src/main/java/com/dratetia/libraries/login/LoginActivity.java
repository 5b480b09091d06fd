/*
 * Validates the phone before it sends a code and again before it logs in. The login also needs a
 * code and both the user agreement and privacy checkboxes ticked, and then sends the phone, the
 * code and getComeFrom to the server. The checkboxes start from the acceptances already stored,
 * and their shared listeners store a new acceptance when a box is checked. The answer goes to the
 * base class's loginCallback with getLoginType. On success onLoggedIn sets loggedIn, and onDestroy
 * uses that flag to report a cancelled login when the screen finishes without one.
 */
package com.dratetia.libraries.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.branonex.financial_v2.widget.toolbar.ClToolbar;

import com.dratetia.libraries.clui.dialog.AlertDialogFactory;
import com.dratetia.libraries.clui.tips.TipsToast;
import com.dratetia.libraries.clui.tips.dialog.LoadingDialog;
import com.dratetia.libraries.login.api.LoginApi;
import com.dratetia.libraries.login.util.LoginNavigator;
import com.dratetia.libraries.login.util.PhoneValidator;
import com.dratetia.support.network.ApiClient;
import com.dratetia.support.privacy.PrivacyHelper;

/**
 * The full login: phone number and SMS code, with the user agreement and the privacy policy to
 * accept. The toolbar's "登录" logs in.
 */
public class LoginActivity extends LoginBaseActivity {

    /**
     * The one shared launcher; its private constructor prevents any other.
     */
    public static final LoginActivity.Launcher launcher = new LoginActivity.Launcher();

    /**
     * Id of the toolbar's login item, which handleMenuItemClick uses to recognise it.
     */
    private static final int MENU_LOGIN = 1;

    private EditText phoneInput;
    private EditText codeInput;
    private TextView sendCodeView;
    private CheckBox agreementCheck;
    private CheckBox privacyCheck;
    private LoadingDialog progressDialog;
    /**
     * Set only by onLoggedIn once the server accepts the login; onDestroy reads it.
     */
    private boolean loggedIn;

    @Override
    public int getLayoutId() {
        return R.layout.cllg_activity_login;
    }

    @Override
    public void initViews() {
        phoneInput = (EditText) findViewById(R.id.cllg_phone_edit);
        codeInput = (EditText) findViewById(R.id.cllg_code_edit);
        sendCodeView = (TextView) findViewById(R.id.cllg_send_code);
        agreementCheck = (CheckBox) findViewById(R.id.cllg_agreement_check);
        privacyCheck = (CheckBox) findViewById(R.id.cllg_privacy_check);
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);

        phoneInput.setOnFocusChangeListener(new FocusBackgroundListener(findViewById(R.id.cllg_phone_layout)));
        codeInput.setOnFocusChangeListener(new FocusBackgroundListener(findViewById(R.id.cllg_code_layout)));
        // Each box's checked state is set before its listener is attached, so restoring a stored
        // acceptance does not record it a second time.
        agreementCheck.setChecked(PrivacyHelper.isUserAgreementAccepted(this));
        agreementCheck.setOnCheckedChangeListener(UserAgreementOptInListener.INSTANCE);
        privacyCheck.setChecked(PrivacyHelper.isPrivacyPolicyAccepted(this));
        privacyCheck.setOnCheckedChangeListener(PrivacyPolicyOptInListener.INSTANCE);
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkedPhone has already told the user why when it returns null, so a null
                // result just stops here.
                String phone = checkedPhone();
                if (phone != null) {
                    sendSmsCode(phone, sendCodeView);
                }
            }
        });
        setupToolbar();
    }

    private void setupToolbar() {
        ClToolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }
        toolbar.setTitle(getString(R.string.cllg_login_title));
        Menu menu = toolbar.getMenu();
        MenuItem item = menu.add(0, MENU_LOGIN, 0, R.string.cllg_login);
        // The item shows this inflated text view instead of its own title. Clicks on the view
        // reach handleMenuItemClick through MenuItemClickListener, which receives the item and
        // this activity.
        TextView actionView = (TextView) getLayoutInflater().inflate(R.layout.cllg_menu_action_text, null);
        actionView.setText(R.string.cllg_login);
        actionView.setOnClickListener(new MenuItemClickListener(item, this));
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setActionView(item, actionView);
    }

    /**
     * The action view of a toolbar item forwards its clicks here.
     */
    static void handleMenuItemClick(LoginActivity activity, MenuItem item) {
        // Any other id is ignored, so only the item added in setupToolbar starts a login.
        if (item.getItemId() == MENU_LOGIN) {
            activity.login();
        }
    }

    /**
     * The phone typed in, or null after telling the user what is wrong with it.
     */
    private String checkedPhone() {
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            TipsToast.showToast(this, "请输入手机号码");
            return null;
        }
        // An empty entry is caught first, so the empty case and a badly formed number get
        // different messages.
        if (!PhoneValidator.Companion.isPhoneNumber(phone)) {
            TipsToast.showToast(this, "手机号码格式错误");
            return null;
        }
        return phone;
    }

    /**
     * Checks run in this order: phone, then code, then both acceptances. Each check stops at its
     * first failure with its own message. Only when all of them pass is the loading dialog shown,
     * so a failed check never leaves the dialog open.
     */
    private void login() {
        String phone = checkedPhone();
        if (phone == null) {
            return;
        }
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            TipsToast.showToast(this, "请输入验证码");
            return;
        }
        if (!agreementCheck.isChecked() || !privacyCheck.isChecked()) {
            // This dialog only explains the rule; its button dismisses it and accepts nothing, so
            // the user still has to tick both boxes.
            AlertDialogFactory.createBuilder(this)
                    .setMessage(R.string.cllg_accept_privacy_prompt)
                    .setPositiveButton(R.string.cllg_known, DismissClickListener.INSTANCE)
                    .create().show();
            return;
        }
        progressDialog.showLoading("正在登录..");
        // On success the loading dialog stays up, because loginCallback dismisses it only on
        // failure. The screen closes when LoginNavigator has fetched the user.
        ApiClient.create(LoginApi.class).loginWithPhone(phone, code, getComeFrom())
                .enqueue(loginCallback(progressDialog, getLoginType()));
    }

    @Override
    protected void onLoggedIn() {
        loggedIn = true;
    }

    /**
     * Where the login was asked for; only the passive login knows.
     */
    protected String getComeFrom() {
        // Retrofit leaves a null field out of the form, so this screen sends no come_from.
        return null;
    }

    /**
     * The way of logging in that LoginEvent reports.
     */
    protected int getLoginType() {
        // 1 marks this screen in LoginEvent; PassiveLoginActivity returns 2.
        return 1;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so its window is gone before the activity is torn down.
        progressDialog.dismiss();
        super.onDestroy();
        // Closing without a login cancels it for the app.
        if (!loggedIn && isFinishing()) {
            LoginNavigator.onLoginCancel();
        }
    }

    public static final class Launcher {

        private Launcher() {
        }

        /**
         * Starts the login with no extras, so the passive subclass's come_from would be null.
         */
        public final void start(Context context) {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }
}
