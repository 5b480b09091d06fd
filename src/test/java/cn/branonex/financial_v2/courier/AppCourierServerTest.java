/*
 * Drives the courier's "app" module with CourierManager.call and checks the results: callback
 * states, local broadcasts, stored session data, started screens and requests seen by the stub
 * server. JUnit builds a new instance per test, so the states list and callback start empty each
 * time. The server is started once per class. Tests that need finished background work call
 * AppTest.idle or AppTest.waitFor before asserting.
 */
package cn.branonex.financial_v2.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cn.branonex.common.account.data.AccountStore;
import cn.branonex.financial_v2.model.dratetia.UserSession;

import com.cmic.sso.sdk.activity.BufferActivity;
import com.dratetia.libraries.login.LoginEmptyActivity;
import com.dratetia.libraries.login.PassiveEmptyActivity;
import com.dratetia.libraries.login.PhoneNumberActivity;
import com.dratetia.support.courier.CourierManager;
import com.dratetia.support.courier.base.CourierCallback;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import testsupport.AppTest;

/**
 * Courier calls by module "app" and action reach AppCourierServer, as the CustomApplication
 * registers it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCourierServerTest {

    /**
     * Shared by every test in the class; requests() logs what the app sent, so it is checked with
     * waitFor.
     */
    private static StubServer server;
    private final CourierManager courier = CourierManager.getInstance();
    private final List<Object> states = new ArrayList<>();
    /**
     * Keeps only each result's "state" value, so a one-element list proves the callback fired
     * exactly once.
     */
    private final CourierCallback callback = result -> states.add(result.get("state"));
    private Application app;

    @BeforeClass
    public static void startServer() {
        server = AppTest.server();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The receiver bumps a one-element array, because the anonymous class cannot assign a local
     * variable. The caller reads count[0] after the events have been delivered.
     */
    private int[] countBroadcasts(String action) {
        final int[] count = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count[0]++;
            }
        }, new IntentFilter(action));
        return count;
    }

    /**
     * Pops the next activity the application started and checks its class. If nothing was started,
     * getComponent is called on null and the test fails with an exception.
     */
    private Intent nextScreen(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void loginWithCallbackReportsSuccessOnceAndStoresTheUser() {
        int[] broadcasts = countBroadcasts("receiver_login_success");
        assertEquals(false, courier.call("app", "isLogin", app));

        // The false argument leads to LoginEmptyActivity. The passive test passes true and gets
        // PassiveEmptyActivity carrying the "come_from" extra.
        courier.call("app", "doLogin", app, "loan", false, callback);
        nextScreen(LoginEmptyActivity.class);

        // The login library keeps the tokens, then hands the user to the app.
        AccountStore.saveTokens(app, "ac-1", "rf-1", 0L);
        courier.call("app", "loginSuccess", "{\"uid\":\"u-1\",\"phone\":\"13800000001\"}");
        // loginDestroy after loginSuccess must not add a second state; the single-element check
        // below proves this.
        courier.call("app", "loginDestroy");
        // Runs posted work, so the broadcast count and stored session are settled before the
        // asserts.
        AppTest.idle();

        assertEquals(Collections.singletonList("success"), states);
        assertEquals(true, courier.call("app", "isLogin", app));
        assertEquals("u-1", UserSession.getUID(app));
        assertEquals("13800000001", courier.call("app", "getLoginUserPhone", app));
        assertEquals(1, broadcasts[0]);
        // The welfare request is sent in the background, so the server's request log is polled for
        // a request carrying the phone.
        AppTest.waitFor("welfare id request", () -> server.requests().stream()
                .anyMatch(r -> r.contains("/user/welfare/uid") && r.contains("phone=13800000001")));
    }

    @Test
    public void passiveLoginCarriesFromAndReportsCancelOnce() {
        courier.call("app", "doLogin", app, "loan_list", true, callback);
        assertEquals("loan_list", nextScreen(PassiveEmptyActivity.class).getStringExtra("come_from"));

        // Cancel followed by destroy must still give exactly one "cancel".
        courier.call("app", "loginCancel");
        courier.call("app", "loginDestroy");

        assertEquals(Collections.singletonList("cancel"), states);
        assertEquals(false, courier.call("app", "isLogin", app));
    }

    @Test
    public void oneTapEndingWithoutALoginReportsCancel() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        courier.call("app", "doLogin", app, "loan", false, callback);
        // setup takes the empty login screen through its lifecycle. The activity it starts next is
        // read from that screen's shadow, not from the application's shadow.
        ActivityController<LoginEmptyActivity> empty = Robolectric.buildActivity(LoginEmptyActivity.class, nextScreen(LoginEmptyActivity.class)).setup();
        // The sign-in SDK finds no number on this device.
        Robolectric.buildActivity(BufferActivity.class, shadowOf(empty.get()).getNextStartedActivity()).setup();
        AppTest.waitFor("one-tap closed", empty.get()::isFinishing);
        // Ends the empty screen's lifecycle before the states are checked.
        empty.destroy();

        assertEquals(Collections.singletonList("cancel"), states);
    }

    @Test
    public void bindWithResultOpensPhoneBindingAndReportsTheBinding() {
        int[] broadcasts = countBroadcasts("receiver_bind_phone_success");
        // true asks for a result. The binding screen must carry type 2 and a phone extra.
        courier.call("app", "doBind", app, true, callback);
        Intent bind = nextScreen(PhoneNumberActivity.class);
        assertEquals(2, bind.getIntExtra("type", 0));
        assertTrue(bind.hasExtra("phone"));

        Map<String, Object> data = new HashMap<>();
        // The level arrives as the double 2.0 and is read back as the int 2 under PREFS_SECURITY
        // in "user_session".
        data.put("secure_level", 2.0);
        courier.call("app", "bindSuccess", data, "13900000002");
        AppTest.idle();

        assertEquals(Collections.singletonList("success"), states);
        assertEquals(1, broadcasts[0]);
        assertEquals("13900000002", AccountStore.getPhone(app));
        assertEquals(2, app.getSharedPreferences("user_session", Context.MODE_PRIVATE)
                .getInt(UserSession.PREFS_SECURITY, 0));
    }
}
