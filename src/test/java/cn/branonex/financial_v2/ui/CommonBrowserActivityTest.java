package cn.branonex.financial_v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.courier.AppCourierServer;

import com.dratetia.libraries.login.LoginEmptyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
public class CommonBrowserActivityTest {

    private String pageUrl;
    private CommonBrowserActivity activity;

    @Before
    public void setUp() {
        pageUrl = AppTest.server().baseUrl() + "/page/borrow";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonBrowserActivity.class);
        intent.putExtra("news_url", pageUrl);
        intent.putExtra("news_title", "我要借款");
        activity = Robolectric.buildActivity(CommonBrowserActivity.class, intent).setup().get();
    }

    private ShadowWebView web() {
        return shadowOf((WebView) activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getView());
    }

    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void showsThePageWithTheTitleOfTheExtras() {
        assertEquals("我要借款", activity.getToolbar().getTitle().toString());
        assertEquals(pageUrl, web().getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInThePageBeforeClosing() {
        web().pushEntryToHistory(pageUrl);
        web().pushEntryToHistory(AppTest.server().baseUrl() + "/page/repay");

        pressBack();
        assertEquals(1, web().getGoBackInvocations());
        assertFalse(activity.isFinishing());

        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nonHttpLinkGoesToTheRouterFirst() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommonBrowserActivity.startBrowser(from, "app://login/main");
        assertEquals(LoginEmptyActivity.class.getName(),
                shadowOf(from).getNextStartedActivity().getComponent().getClassName());

        // A link no courier module knows opens in the browser.
        CommonBrowserActivity.startBrowser(from, "app://nowhere/main");
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(CommonBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("app://nowhere/main", next.getStringExtra("news_url"));
    }

    @Test
    public void refreshEventReloadsThePage() {
        new AppCourierServer().notifyBrowserRefresh();
        assertEquals(1, web().getReloadInvocations());
    }
}
