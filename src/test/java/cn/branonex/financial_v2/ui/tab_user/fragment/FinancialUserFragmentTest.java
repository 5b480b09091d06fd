/*
 * Tests the user drawer of FinancialMainActivity, the fragment at R.id.nav_view, against the
 * StubServer. It covers the login state and masked phone, the menu rows loaded from the server,
 * the cache-size row, logout, and how refusals from the server are shown. login signs in over HTTP
 * either before or after the activity starts, and the tests then poll the drawer's views with
 * AppTest.waitFor. Some tests remove a token from the server's sessions map so the server treats
 * that session as ended.
 */
package cn.branonex.financial_v2.ui.tab_user.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.common.account.data.AccountStore;
import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.model.dratetia.UserSession;
import cn.branonex.financial_v2.ui.CommonBrowserActivity;
import cn.branonex.financial_v2.ui.FinancialMainActivity;
import cn.branonex.financial_v2.ui.tab_user.util.CacheDirectoryHelper;

import com.dratetia.libraries.login.account.AccountStoreExtensions;
import com.dratetia.libraries.login.api.LoginApi;
import com.dratetia.libraries.login.model.LoginResponse;
import com.dratetia.libraries.login.util.LoginNavigator;
import com.dratetia.support.network.ApiClient;
import com.dratetia.support.network.ApiFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import stubserver.StubServer;
import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
public class FinancialUserFragmentTest {

    private StubServer server;
    private Application app;
    private FinancialMainActivity activity;

    @Before
    public void setUp() {
        server = AppTest.server();
        app = RuntimeEnvironment.getApplication();
    }

    /** Signs in as the login screen does: a one-tap login at the server, its tokens kept in the account. */
    private String login() throws Exception {
        // Runs the login call synchronously on the test thread and stores the access token,
        // refresh token and expiry as the login module does. The access token is returned so tests
        // can find it in the server's sessions map.
        LoginResponse answer = ApiClient.create(LoginApi.class).loginWithToken("umc:13812345678:drawer", 0).execute().body();
        AccountStoreExtensions.saveTokens(AccountStore.INSTANCE, app, answer.data.ac_token, answer.data.rf_token, answer.data.expire);
        return answer.data.ac_token;
    }

    private void start() {
        activity = Robolectric.buildActivity(FinancialMainActivity.class).setup().get();
    }

    private <T extends View> T find(int id) {
        // Looks the id up inside the drawer fragment's view, so a view with the same id elsewhere
        // in the activity is never matched.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_view).getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    @Test
    public void showsNotLoggedInThenTheMaskedPhoneAndTheMenu() throws Exception {
        start();
        assertEquals("未登录", text(R.id.tv_phone));
        assertEquals(View.GONE, find(R.id.tv_back).getVisibility());
        assertEquals("当前版本 1.0.0", text(R.id.tv_version));

        final LinearLayout menu = find(R.id.ll_item_content);
        // The menu rows come from a network load, so their count is polled rather than read at
        // once.
        AppTest.waitFor("menu rows", () -> menu.getChildCount() == 3);
        TextView firstRow = menu.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("我要借款", firstRow.getText().toString());

        // A login ends as the login screens end it: the app is told, and the drawer fetches the user.
        login();
        LoginNavigator.onLoginSuccess(3, Robolectric.buildActivity(Activity.class).setup().get());
        // The phone keeps its first three and last four digits, so 13812345678 shows as
        // 138****5678. The saved user info keeps the full number.
        AppTest.waitFor("masked phone", () -> "138****5678".equals(text(R.id.tv_phone)));
        assertEquals("13812345678", UserSession.getUserInfo(app).phone);

        menu.getChildAt(0).findViewById(R.id.ll_refund).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/page/borrow", browser.getStringExtra("news_url"));
    }

    @Test
    public void cacheRowClearsToZero() throws Exception {
        // A 3 MB file of zeros in the uil-images folder of the app cache makes the row show at
        // least 3.0 MB.
        File uil = new File(CacheDirectoryHelper.getCacheDirectory(app), "uil-images");
        uil.mkdirs();
        File cached = new File(uil, "a.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        start();
        // The row counts the folder and Glide's cache (which the loan list may have filled too).
        AppTest.waitFor("cache size", () -> text(R.id.tv_clear).endsWith("MB"));
        // The row ends in MB, so that suffix is stripped before the number is parsed.
        assertTrue(Double.parseDouble(text(R.id.tv_clear).replace("MB", "")) >= 3.0);

        find(R.id.ll_clear).performClick();
        // After clearing, the row reads 0.00MB and the file written above no longer exists.
        AppTest.waitFor("cleared cache", () -> "0.00MB".equals(text(R.id.tv_clear)));
        assertFalse(cached.exists());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToNotLoggedIn() throws Exception {
        // Logging in before start means the drawer finds a session as it opens and fetches the
        // user right away.
        String token = login();
        start();
        AppTest.waitFor("masked phone", () -> "138****5678".equals(text(R.id.tv_phone)));
        assertEquals(View.VISIBLE, find(R.id.tv_back).getVisibility());

        find(R.id.tv_back).performClick();
        AppTest.waitFor("logged out", () -> "未登录".equals(text(R.id.tv_phone)));
        assertFalse(UserSession.isLogin(app));
        assertEquals(View.GONE, find(R.id.tv_back).getVisibility());
        @SuppressWarnings("unchecked")
        Map<String, String> sessions = (Map<String, String>) server.state.get("sessions");
        assertFalse(sessions.containsKey(token));
        // The push unbind is polled rather than checked at once, because it can arrive after the
        // drawer already shows the logged-out state.
        AppTest.waitFor("push unbind", () -> server.requests().stream().anyMatch(r -> r.startsWith("POST /push/user/unbind")));
    }

    @Test
    public void refusedLogoutKeepsTheSessionAndShowsTheServerMessage() throws Exception {
        String token = login();
        start();
        AppTest.waitFor("masked phone", () -> "138****5678".equals(text(R.id.tv_phone)));
        // The session ended at the server (signed out elsewhere): its logout refuses.
        ((Map<?, ?>) server.state.get("sessions")).remove(token);

        find(R.id.tv_back).performClick();
        AppTest.waitFor("server message", () -> "当前未登录".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused logout, the local session and the masked phone remain, and no progress
        // dialog is left showing.
        assertTrue(UserSession.isLogin(app));
        assertEquals("138****5678", text(R.id.tv_phone));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedUserInfoIsNotAskedForAgainAndAgain() throws Exception {
        // signed in here, with no user info saved, but the session ended at the server
        ((Map<?, ?>) server.state.get("sessions")).remove(login());
        start();
        AppTest.waitFor("refusal", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast())
                && ApiFactory.getClient().dispatcher().runningCallsCount() == 0);
        // User-info requests are counted once the refusal is shown. After a 200 ms pause and a
        // looper drain the count must not have grown, so the refusal does not start another fetch.
        long asked = server.requests().stream().filter(r -> r.startsWith("GET /user/info")).count();
        Thread.sleep(200);
        AppTest.idle();
        assertEquals(asked, server.requests().stream().filter(r -> r.startsWith("GET /user/info")).count());
    }
}
