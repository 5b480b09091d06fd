/*
 * Opens CommonBrowserActivity on a stub server page with URL and title extras. The web view hosted
 * by the fragment in main_container is inspected through its Robolectric shadow. Tests cover the
 * first load, how a page callback is encoded, back key handling, how non-http links are routed and
 * the refresh event.
 */
package cn.branonex.financial_v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.branonex.financial_v2.R;
import cn.branonex.financial_v2.courier.AppCourierServer;

import com.dratetia.libraries.login.LoginEmptyActivity;
import com.dratetia.support.clwebview.CLWebView;
import com.dratetia.support.clwebview.JsCallback;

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
        // setup runs create, start and resume, so the fragment and its web view exist before any
        // test.
        activity = Robolectric.buildActivity(CommonBrowserActivity.class, intent).setup().get();
    }

    /**
     * The fragment's root view is the WebView. Its shadow records loaded URLs, history and goBack
     * and reload calls.
     */
    private ShadowWebView web() {
        return shadowOf((WebView) activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getView());
    }

    /**
     * Sends down and then up, so the activity sees a complete back press.
     */
    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void showsThePageWithTheTitleOfTheExtras() {
        assertEquals("我要借款", activity.getToolbar().getTitle().toString());
        assertEquals(pageUrl, web().getLastLoadedUrl());
        // an https page gets no script or picture over plain http
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_container).getView()).getSettings().getMixedContentMode());
    }

    @Test
    public void pageCallbackGetsTheResultAsItWas() {
        JsCallback callback = new JsCallback();
        callback.callbackId = "7";
        // The message contains a percent sign followed by hex digits, which would be read as an
        // escape if passed raw. The expected URL has % written as %25.
        callback.result.msg = "100%41";
        ((CLWebView) activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getView()).callJsCallback(callback);
        // the javascript: URL's escapes are decoded before the page runs it
        assertEquals("javascript:window.__MCL_CALLBACK_7({\"code\":0,\"msg\":\"100%2541\"})", web().getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInThePageBeforeClosing() {
        // Two history entries give the web view somewhere to go back to on the first press.
        web().pushEntryToHistory(pageUrl);
        web().pushEntryToHistory(AppTest.server().baseUrl() + "/page/repay");

        // The first press is used by the page: goBack is called once and the activity stays open.
        pressBack();
        assertEquals(1, web().getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // With no earlier entry left, the second press closes the activity.
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nonHttpLinkGoesToTheRouterFirst() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The courier router resolves this link to the login screen, so no browser opens.
        CommonBrowserActivity.startBrowser(from, "app://login/main");
        assertEquals(LoginEmptyActivity.class.getName(),
                shadowOf(from).getNextStartedActivity().getComponent().getClassName());

        // A link no courier module knows opens in the browser.
        CommonBrowserActivity.startBrowser(from, "app://nowhere/main");
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(CommonBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("app://nowhere/main", next.getStringExtra("news_url"));

        // from the application, the browser opens in a task of its own
        CommonBrowserActivity.startBrowser(RuntimeEnvironment.getApplication(), pageUrl);
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(pageUrl, next.getStringExtra("news_url"));
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void refreshEventReloadsThePage() {
        // A fresh AppCourierServer is enough to reach the open browser, so the refresh does not
        // depend on the instance the app registered.
        new AppCourierServer().notifyBrowserRefresh();
        assertEquals(1, web().getReloadInvocations());
    }
}
