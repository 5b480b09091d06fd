/*
 * Runs the login library's screens against the stub server: the one-tap path from
 * LoginEmptyActivity through BufferActivity, the code login on LoginActivity, and the phone check
 * and binding on PhoneNumberActivity and BindPhoneActivity. state reads the server's shared maps.
 * "sms_codes" maps a phone to the code sent, and "sessions" maps an access token to its phone, so
 * tests check what the server recorded as well as what the screens show. setUp grants
 * READ_PHONE_STATE so one-tap can read the SIM number set on the TelephonyManager shadow.
 * FeedbackModule is registered with CourierManager and counts the call a ban dialog makes.
 */
package com.dratetia.libraries.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.branonex.common.account.data.AccountStore;

import com.cmic.sso.sdk.activity.BufferActivity;
import com.dratetia.support.courier.CourierManager;
import com.dratetia.support.courier.annotation.CourierExported;
import com.dratetia.support.courier.base.CourierModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = AppTest.server();
        // Without this permission the one-tap path could not read the line number set in oneTap.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> state(String key) {
        // computeIfAbsent adds an empty map for a key the server has not used yet, so a lookup
        // before the first write returns null instead of failing. The unchecked cast holds as long
        // as these keys only ever hold string maps.
        return (Map<String, String>) server.state.computeIfAbsent(key, k -> new ConcurrentHashMap<String, String>());
    }

    /** The one-tap path: LoginEmptyActivity, the SDK's BufferActivity, the server's token login. */
    private LoginEmptyActivity oneTap(String simPhone) {
        // The SIM line number is the phone the one-tap login ends up reporting to the server.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(simPhone);
        LoginEmptyActivity empty = Robolectric.buildActivity(LoginEmptyActivity.class).setup().get();
        Intent sdk = shadowOf(empty).getNextStartedActivity();
        // LoginEmptyActivity's first action is to start the SDK's BufferActivity.
        assertEquals(BufferActivity.class.getName(), sdk.getComponent().getClassName());
        // Building BufferActivity from that intent runs the SDK step, which leads to the server's
        // token login.
        Robolectric.buildActivity(BufferActivity.class, sdk).setup();
        return empty;
    }

    private void waitForToast(final String text) {
        AppTest.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Sends a code to the phone from the screen and returns the code the server sent. */
    private String sendCode(Activity screen, final String phone) {
        screen.findViewById(R.id.cllg_send_code).performClick();
        // Polls because the code is recorded by the server only after the request completes.
        AppTest.waitFor("sms code", () -> state("sms_codes").containsKey(phone));
        return state("sms_codes").get(phone);
    }

    @Test
    public void oneTapLoginSavesTheTokenAndTellsTheApp() {
        LoginEmptyActivity empty = oneTap("13800001111");
        AppTest.waitFor("login finished", empty::isFinishing);

        String token = AccountStore.getAccessToken(app);
        // The saved access token is a server session bound to the SIM number.
        assertEquals("13800001111", state("sessions").get(token));
        // The phone is stored by the app after the token, so it needs its own wait.
        AppTest.waitFor("user kept by the app", () -> "13800001111".equals(AccountStore.getPhone(app)));
    }

    @Test
    public void bannedAccountGetsTheAppealDialog() {
        FeedbackModule feedback = new FeedbackModule();
        CourierManager.getInstance().register(feedback);
        // The stub server treats this number as banned, as the dialog the test waits for shows.
        LoginEmptyActivity empty = oneTap("13900004180");
        AppTest.waitFor("ban dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("封禁"));
        // The positive button opens feedback through CourierManager, reaching FeedbackModule's
        // method.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTest.idle();
        assertEquals(1, feedback.opened);
        // A banned login saves no token, and the one-tap screen stays open.
        assertEquals("", AccountStore.getAccessToken(app));
        assertFalse(empty.isFinishing());
    }

    private LoginActivity loginScreenWithCode(String phone) {
        // Both consent boxes are checked, so a submit is not refused for missing consent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.cllg_phone_edit)).setText(phone);
        ((CheckBox) login.findViewById(R.id.cllg_agreement_check)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.cllg_privacy_check)).setChecked(true);
        return login;
    }

    private void submit(LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.cllg_code_edit)).setText(code);
        // The first toolbar menu item's action view is the submit button.
        login.getToolbar().getMenu().getItem(0).getActionView().performClick();
    }

    @Test
    public void fullLoginWithTheCodeTheServerSent() {
        LoginActivity login = loginScreenWithCode("13800002222");
        submit(login, sendCode(login, "13800002222"));
        AppTest.waitFor("login finished", login::isFinishing);

        assertEquals("13800002222", state("sessions").get(AccountStore.getAccessToken(app)));
    }

    @Test
    public void wrongCodeIsRefusedWithTheServersMessage() {
        LoginActivity login = loginScreenWithCode("13800005555");
        String sent = sendCode(login, "13800005555");
        // Picks a code that differs from the one sent: if the server sent "000000", then "111111"
        // is used instead.
        submit(login, sent.equals("000000") ? "111111" : "000000");
        waitForToast("验证码错误");

        assertFalse(login.isFinishing());
        // The refused login leaves no token saved.
        assertEquals("", AccountStore.getAccessToken(app));
    }

    @Test
    public void phoneNumberChecksThenBindingEndsWithResultOk() {
        // The test creates a server session and saves its tokens, so the binding can change that
        // session's phone.
        state("sessions").put("ac-bind", "13800003333");
        AccountStore.saveTokens(app, "ac-bind", "rf-bind", 0L);
        // Type 2 is the mode in which a valid number leads on to BindPhoneActivity for a result.
        Intent start = new Intent(app, PhoneNumberActivity.class).putExtra("type", 2);
        PhoneNumberActivity screen = Robolectric.buildActivity(PhoneNumberActivity.class, start).setup().get();
        EditText input = (EditText) screen.findViewById(R.id.editView);

        // Item id 0 is the submit action. With an empty field it only shows a toast.
        screen.getToolbar().getMenu().performIdentifierAction(0, 0);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        input.setText("1380000");
        // Seven digits are refused as a malformed number before any request is made.
        screen.getToolbar().getMenu().performIdentifierAction(0, 0);
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());

        input.setText("13800004444");
        screen.getToolbar().getMenu().performIdentifierAction(0, 0);
        // The bind screen opens only after an asynchronous check, so the test polls for the
        // started activity.
        AppTest.waitFor("bind screen", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent bindIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BindPhoneActivity.class.getName(), bindIntent.getComponent().getClassName());

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, bindIntent).setup().get();
        ((EditText) bind.findViewById(R.id.cllg_code_edit)).setText(sendCode(bind, "13800004444"));
        bind.getToolbar().getMenu().performIdentifierAction(0, 0);
        AppTest.waitFor("bound", bind::isFinishing);
        // BindPhoneActivity finishes with RESULT_OK once the server accepts the code.
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // The server moved the existing session to the new phone, and the app stored it too.
        assertEquals("13800004444", state("sessions").get("ac-bind"));
        assertEquals("13800004444", AccountStore.getPhone(app));

        // Feeding RESULT_OK back makes PhoneNumberActivity finish with RESULT_OK as well.
        shadowOf(screen).receiveResult(bindIntent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** Records the feedback module's call. */
    @CourierExported("clfeedback")
    public static class FeedbackModule implements CourierModule {
        /**
         * Number of times the feedback screen was requested.
         */
        int opened;

        @Override
        public void onApplication(String id) {
        }

        @Override
        public boolean handleScheme(Context context, Uri uri) {
            // Handles no schemes, so only the direct method call is counted.
            return false;
        }

        /**
         * Called through CourierManager by name, and only counts the call.
         */
        public void enterFillFeedbackActivity(Context context, String category, String content, String contact) {
            opened++;
        }
    }
}
