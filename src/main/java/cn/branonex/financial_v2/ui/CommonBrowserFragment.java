/*
 * Hosts one web page inside CommonBrowserActivity. The arguments read in onCreate fix the address,
 * title and script for the fragment's life, and onCreateView builds the CLWebView and starts
 * loading. The web view then reports back through the CLWebViewListener methods below, and the
 * activity forwards back presses to onBackPressed. The BrowserEventBinder, bound in onCreate and
 * unbound in onDestroy, ties the fragment to refresh events, which handleBrowserEvent turns into a
 * reload. The web view exists only between onCreateView and onDestroy, so every later use checks
 * it for null.
 */
package cn.branonex.financial_v2.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import cn.branonex.financial_v2.event.BrowserRefreshEvent;
import cn.branonex.financial_v2.util.UriRouter;

import com.dratetia.support.clwebview.CLWebView;
import com.dratetia.support.clwebview.JsCallback;
import com.dratetia.support.clwebview.JsResultData;

import java.util.List;

/**
 * The in-app browser's page: shows "news_url" in a CLWebView with the title of "news_title" (or
 * "extra_title", else the page's own), runs "extra_inject_js" on each finished page, goes back in
 * the page's history before the screen closes, and reloads on a BrowserRefreshEvent.
 */
public class CommonBrowserFragment extends BaseFragment implements CommonBrowserActivity.ActivityListener,
        CLWebView.CLWebViewListener {

    private final BrowserEventBinder eventBinder = new BrowserEventBinder();
    private CLWebView webView;
    private String url;
    /**
     * Null or empty means the page's own title is used once the page finishes loading.
     */
    private String title;
    /**
     * Holds the script text without the "javascript:" scheme, which onPageFinished adds.
     */
    private String injectJs;

    /**
     * The extras are stored as arguments so the system can recreate the fragment with them.
     */
    public static CommonBrowserFragment newInstance(Bundle extras) {
        CommonBrowserFragment fragment = new CommonBrowserFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made without arguments gets an empty bundle, so every field below is null and
        // nothing loads.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        url = args.getString("news_url");
        title = args.getString("news_title");
        // "news_title" wins; "extra_title" is read only when "news_title" is null or empty.
        if (TextUtils.isEmpty(title)) {
            title = args.getString("extra_title");
        }
        injectJs = args.getString("extra_inject_js");
        eventBinder.bind(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh web view is built each time the view is created. Its listener is set before the
        // first load, so the first onPageFinished reaches this fragment.
        webView = new CLWebView(getActivity());
        webView.setEventListener(this);
        // The argument title is set on the activity up front. Without one, the activity's title
        // stays unchanged until onPageFinished offers the page's title.
        if (!TextUtils.isEmpty(title)) {
            getActivity().setTitle(title);
        }
        // With no address the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return webView;
    }

    /**
     * Reloads the page currently shown, which may differ from url after the user follows links. A
     * refresh that arrives while no view exists is ignored.
     */
    void handleBrowserEvent(BrowserRefreshEvent event) {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * True means one step back in the page history was taken and the screen stays open. False
     * leaves the back press to the activity.
     */
    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Unbinding comes first so no refresh reaches a view being torn down. Nulling the view
        // makes handleBrowserEvent and onBackPressed treat it as gone.
        eventBinder.unbind();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The page title is used only when no argument title was given and the fragment is
        // attached. It is read on every finished page, so following links updates the title.
        if (TextUtils.isEmpty(title) && getActivity() != null && !TextUtils.isEmpty(view.getTitle())) {
            getActivity().setTitle(view.getTitle());
        }
        // Runs after every finished load, including reloads and pages reached by links, so the
        // script may run more than once in one session.
        if (!TextUtils.isEmpty(injectJs)) {
            view.loadUrl("javascript:" + injectJs);
        }
    }

    /**
     * A link the page opens that is not http(s): the app's router first, else the system.
     */
    @Override
    public void openUri(Uri uri) {
        // A detached fragment does nothing. When UriRouter returns true it has handled the link
        // and the system is not asked.
        if (getActivity() == null || UriRouter.route(getActivity(), uri)) {
            return;
        }
        // A link that no installed app can view is dropped silently.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Loads every address unchanged; allowFallback is not read.
     */
    @Override
    public String resolveUrl(WebView webView, String fullUrl, boolean allowFallback) {
        return fullUrl;
    }

    /**
     * Returning null lets the web view fetch every request itself.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        return null;
    }

    @Override
    public WebResourceResponse shouldInterceptUrl(WebView webView, String url) {
        return null;
    }

    /**
     * Returning false means the file chooser is not handled here, and filePathCallback is never
     * invoked.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }

    // The page's other events need nothing from this screen.

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
    }

    @Override
    public void onGeolocationPrompt(String origin, GeolocationPermissions.Callback callback) {
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    @Override
    public void onUriChanged(Uri uri) {
    }

    @Override
    public void handleActivityResult(int resultCode, int intentCode, JsCallback callback) {
    }

    @Override
    public void handleRequestCode(int requestCode, JsCallback callback) {
    }

    @Override
    public void onCustomMessage(String message) {
    }

    @Override
    public void onBridgeCall(String name, JsCallback callback) {
    }

    @Override
    public void onBridgeCallWithValue(String name, String value, JsCallback callback) {
    }

    @Override
    public void onBridgeCallWithValues(String name, String value1, String value2, JsCallback callback) {
    }

    @Override
    public void onBridgeCallWithFourValues(String name, String value1, String value2, String value3,
                                           JsCallback callback) {
    }

    @Override
    public void onMessage(String message, String payload) {
    }

    @Override
    public void onNamedCallback(String name, JsCallback callback) {
    }

    @Override
    public void onNamedCallbackWithValue(String name, String value, JsCallback callback) {
    }

    @Override
    public void onNamedCallbackWithValues(String name, String value1, String value2, String value3,
                                          JsCallback callback) {
    }

    @Override
    public void onNamedError(String name, JsCallback callback) {
    }

    @Override
    public void onNamedErrorWithValues(String name, String value1, String value2, String value3,
                                       JsCallback callback) {
    }

    @Override
    public void onNamedSuccess(String name, JsCallback callback) {
    }

    @Override
    public void onNamedComplete(String name, JsCallback callback) {
    }

    @Override
    public void onNamedCancel(String name, JsCallback callback) {
    }

    @Override
    public void onNamedResume(String name, JsCallback callback) {
    }

    @Override
    public void onCallbackReady(JsCallback callback) {
    }

    @Override
    public void onCallbackResult(JsCallback callback, JsResultData data) {
    }

    @Override
    public void onCallbackDismiss(JsCallback callback) {
    }

    @Override
    public void onCallbackError(JsCallback callback) {
    }

    @Override
    public void onCallbackSuccess(JsCallback callback) {
    }

    @Override
    public void onCallbackComplete(JsCallback callback) {
    }

    @Override
    public void onCallbackCancel(JsCallback callback) {
    }

    @Override
    public void onCallbackPause(JsCallback callback) {
    }

    @Override
    public void onCallbackResume(JsCallback callback) {
    }

    @Override
    public void onCallbackStop(JsCallback callback) {
    }

    @Override
    public void onCallbackStart(JsCallback callback) {
    }

    @Override
    public void onCallbackRefresh(JsCallback callback) {
    }

    @Override
    public void onCallbackShare(JsCallback callback) {
    }

    @Override
    public void onCallbackLoad(JsCallback callback) {
    }

    @Override
    public void onCallbackLogin(JsCallback callback) {
    }

    @Override
    public void onCallbackPay(JsCallback callback) {
    }

    @Override
    public void onFlagCallback(boolean enable, JsCallback callback) {
    }

    @Override
    public void onFlagCallbackAlt(boolean enable, JsCallback callback) {
    }

    @Override
    public void onShareConfig(boolean enable, List<String> channels, boolean hasCustomConfig,
                              boolean hasDefaultConfig) {
    }
}
