/*
 * A WebView subclass that locks its own client objects in place, applies fixed settings, and
 * injects identity and login state as cookies plus an app-specific User-Agent suffix. Outside code
 * observes page events through one CLWebViewListener passed to setEventListener, which forwards it
 * to the internal CLWebViewClient and CLWebChromeClient. Calls into page JavaScript use loadUrl
 * with javascript: URLs, so they pass the same URL filter as navigation. Construction reads stored
 * credentials and syncs cookies at once; syncCookies can run again when login changes, and destroy
 * clears every reference.
 */
package com.dratetia.support.clwebview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dratetia.support.common.utils.JsonEscaper;
import com.dratetia.support.common.util.MediaScanner;
import com.dratetia.support.device.udid.OpenUdidProvider;
import com.dratetia.support.common.utils.UrlFilter;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CL WebView
 */
public class CLWebView extends WebView {

    /**
     * Set in initialize and nulled in destroy; syncCookies checks it and does nothing once the
     * view is destroyed.
     */
    private Context context;

    /**
     * Installed once through the super setters; the overridden setters ignore any replacement, so
     * these stay the only clients until destroy.
     */
    private CLWebViewClient webViewClient;
    private CLWebChromeClient chromeClient;
    /**
     * Kept so destroy can drop it; the events themselves are delivered by the two clients, which
     * receive it in setEventListener.
     */
    private CLWebViewListener listener;

    /**
     * Maps known package names to the name used in the User-Agent and, lowercased, in the app-name
     * cookie; filled by initAppNames during construction.
     */
    private Map<String, String> appNames = new HashMap<String, String>();
    /**
     * Captured in initialize before any change, so each updateUserAgent call rebuilds the agent
     * from it and suffixes never pile up.
     */
    private String defaultUserAgent;

    /**
     * WebView call back
     */
    public static interface CLWebViewListener {
        void onProgressChanged(WebView view, int progress);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onPageStarted(WebView webView, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request);

        WebResourceResponse shouldInterceptUrl(WebView webView, String url);

        void onUriChanged(Uri uri);

        String resolveUrl(WebView webView, String fullUrl, boolean allowFallback);

        void openUri(Uri uri);

        void handleActivityResult(int resultCode, int intentCode, JsCallback callback);

        void handleRequestCode(int requestCode, JsCallback callback);

        void onCustomMessage(String message);

        void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error);

        void onGeolocationPrompt(String origin, GeolocationPermissions.Callback callback);

        void onPermissionRequest(PermissionRequest request);

        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                  WebChromeClient.FileChooserParams fileChooserParams);

        void onBridgeCall(String name, JsCallback callback);

        void onBridgeCallWithValue(String name, String value, JsCallback callback);

        void onBridgeCallWithValues(String name, String value1, String value2, JsCallback callback);

        void onBridgeCallWithFourValues(String name, String value1,
                                        String value2, String value3, JsCallback callback);

        void onMessage(String message, String payload);

        void onNamedCallback(String name, JsCallback callback);

        void onNamedCallbackWithValue(String name, String value, JsCallback callback);

        void onNamedCallbackWithValues(String name, String value1, String value2,
                                       String value3, JsCallback callback);

        void onNamedError(String name, JsCallback callback);

        void onNamedErrorWithValues(String name, String value1, String value2,
                                    String value3, JsCallback callback);

        void onNamedSuccess(String name, JsCallback callback);

        void onNamedComplete(String name, JsCallback callback);

        void onNamedCancel(String name, JsCallback callback);

        void onNamedResume(String name, JsCallback callback);

        void onCallbackReady(JsCallback callback);

        void onCallbackResult(JsCallback callback, JsResultData data);

        void onCallbackDismiss(JsCallback callback);

        void onCallbackError(JsCallback callback);

        void onCallbackSuccess(JsCallback callback);

        void onCallbackComplete(JsCallback callback);

        void onCallbackCancel(JsCallback callback);

        void onCallbackPause(JsCallback callback);

        void onCallbackResume(JsCallback callback);

        void onCallbackStop(JsCallback callback);

        void onCallbackStart(JsCallback callback);

        void onCallbackRefresh(JsCallback callback);

        void onCallbackShare(JsCallback callback);

        void onCallbackLoad(JsCallback callback);

        void onCallbackLogin(JsCallback callback);

        void onCallbackPay(JsCallback callback);

        void onFlagCallback(boolean enable, JsCallback callback);

        void onFlagCallbackAlt(boolean enable, JsCallback callback);

        void onShareConfig(boolean enable, List<String> channels,
                           boolean hasCustomConfig, boolean hasDefaultConfig);
    }

    /**
     * Every constructor calls initialize after super, so each instance has its clients, settings
     * and cookies in place before first use.
     */
    public CLWebView(Context context) {
        super(context);
        initialize(context);
    }

    public CLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CLWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CLWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CLWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initialize(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initialize(Context context) {
        this.context = context;
        String userId;
        String token;

        // The clients are created before syncCookies runs at the end, because syncCookies hands
        // the cookie list to webViewClient.
        this.webViewClient = new CLWebViewClient(context);
        this.chromeClient = new CLWebChromeClient();

        // appNames must be filled before the cookie build below, which looks the package up in it.
        initAppNames();

        setVerticalScrollbarOverlay(true);

        WebSettings settings = this.getSettings();
        // JavaScript must be on for the bridge script and for the javascript: URLs used by
        // callJsCallback and the page notifications.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setLoadsImagesAutomatically(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later an https page never loads http subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // The super setters are called directly because this class's own setters do nothing.
        super.setWebViewClient(webViewClient);
        super.setWebChromeClient(chromeClient);
        setDownloadListener(new CLDownloadListener(context));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Pages can no longer reach any object registered under these three names.
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }

        String packageName = context.getPackageName();
        defaultUserAgent = settings.getUserAgentString();
        // The stored user id and token are read from private preferences only inside that one
        // package; every other host starts logged out, which buildCookies turns into a false login
        // cookie and an empty token.
        if ("cn.branonex.dratetia".equals(packageName)) {
            SharedPreferences sp = this.context.getSharedPreferences("dratetia_userinfo", Context.MODE_PRIVATE);
            userId = sp.getString("user_id", null);
            token = sp.getString("ac_token", null);
        } else {
            userId = token = null;
        }

        syncCookies(userId, token);
    }

    /**
     * Returns null once destroy has run.
     */
    public CLWebViewClient getCLWebViewClient() {
        return webViewClient;
    }

    @Override
    public void loadUrl(String url) {
        // Blocked URLs, javascript: ones included, are dropped without loading; otherwise the
        // agent is set for the target before the load starts.
        if (!UrlFilter.isBlocked(url)) {
            updateUserAgent(Uri.parse(url));
            super.loadUrl(url);
        }
    }

    /**
     * 更新 User-Agent
     *
     * @param uri Uri
     */
    public void updateUserAgent(Uri uri) {
        if (uri == null) {
            return;
        }

        // Only http and https change the agent; other schemes, such as the javascript: URLs this
        // class loads, leave the last agent in place.
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            boolean isDratetiaHost = WebUrlHelper.isDratetiaUrl(uri);
            WebSettings settings = getSettings();
            // Hosts accepted by WebUrlHelper get the default agent plus a space, an app name and
            // the version: for a package mapped to N at version 5.0, the agent is the default
            // followed by " N/5.0". Any other host gets the unmodified default.
            if (isDratetiaHost) {
                String userAgent = null;
                String packageName = getContext().getPackageName();
                if (appNames.containsKey(packageName)) {
                    userAgent = appNames.get(packageName);
                } else {
                    // An unmapped package falls back to the label MediaScanner reports, and to a
                    // fixed name when that is empty.
                    userAgent = MediaScanner.getAppName(getContext());
                    if (TextUtils.isEmpty(userAgent)) {
                        userAgent = "dratetia.com";
                    }
                }
                settings.setUserAgentString(defaultUserAgent + " " + userAgent + "/" + MediaScanner.getVersionName(getContext()));
            } else {
                settings.setUserAgentString(defaultUserAgent);
            }
        }

    }

    private void initAppNames() {
        appNames.put("cn.branonex.dratetia", "Dratetia");
        appNames.put("cn.branonex.wzsearch", "QueryViolations");
        appNames.put("cn.branonex.chelunwelfare", "DratetiaWelfare");
        appNames.put("cn.branonex.drivingtest", "DrivingTest");
        appNames.put("cn.branonex.coach", "DrivingCoach");
    }

    /**
     * Both setters are disabled so outside code cannot displace the internal clients; callers
     * receive events only through setEventListener.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        // disable this.
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // disable this.
    }

    @Override
    public void destroy() {
        // The clients are detached and the references cleared after super.destroy, so nothing here
        // keeps the context alive; setEventListener must not be called afterwards because both
        // client fields are null.
        super.destroy();
        super.setWebViewClient(null);
        super.setWebChromeClient(null);

        listener = null;
        webViewClient = null;
        chromeClient = null;
        context = null;
    }

    public void setEventListener(CLWebViewListener listener) {
        this.listener = listener;
        // The same listener goes to both clients, so page-load and chrome events arrive at one
        // object.
        webViewClient.setListener(listener);
        chromeClient.setListener(listener);
    }

    public synchronized void callJsCallback(JsCallback callback) {
        // A call from any thread other than the main one returns silently without running the
        // callback, as does a null callback or one without an id.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            return;
        }

        if (callback == null || callback.callbackId == null) {
            return;
        }

        // A callback runs once unless keepAlive is set: after the first delivery, called is set
        // and later calls do nothing.
        if (callback.called) {
            return;
        }

        // The result JSON is escaped before it is placed in the URL; for callbackId 7 the call is
        // javascript:window.__MCL_CALLBACK_7(...) with the escaped JSON as its argument. It goes
        // through the overridden loadUrl and so through UrlFilter.
        String json = callback.getResultJson();
        json = JsonEscaper.escape(json);
        String action = "javascript:window.__MCL_CALLBACK_" + callback.callbackId + "(" + json + ")";
        loadUrl(action);
        if (!callback.keepAlive) {
            callback.called = true;
        }
    }


    public synchronized void notifyPageDidAppear() {
        // Main thread only; the script first checks that the page defines the hook, so pages
        // without it are unaffected.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            return;
        }

        loadUrl("javascript:if(window.DRATETIA_PAGE_DID_APPEAR) {" +
                "window.DRATETIA_PAGE_DID_APPEAR();}");
    }

    public synchronized void notifyPageDidDisappear() {
        // Counterpart of notifyPageDidAppear for the disappear hook, with the same thread rule.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            return;
        }

        loadUrl("javascript:if(window.DRATETIA_PAGE_DID_DISAPPEAR) {" +
                "window.DRATETIA_PAGE_DID_DISAPPEAR();}");
    }

    @Deprecated
    public void setAcToken(String token) {
        // The user id "-1" tells buildCookies to decide login from the token alone: a non-empty
        // token gives a true login cookie carrying that token, while a null or empty token gives
        // false and an empty token cookie.
        syncCookies("-1", token);
    }

    /**
     * 设置请求的 Cookies
     *
     * @param userId userId
     * @param acToken token or null
     */
    public void syncCookies(String userId, String acToken) {
        // After destroy, context is null and this returns without touching cookies.
        if (context == null) {
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("dratetia_auth_cookie_pref", Context.MODE_PRIVATE);
        // A stored auth value, when present, becomes an extra cookie placed first in the list.
        String authValue = sharedPreferences.getString("dratetia_auth_value", null);
        List<HttpCookie> cookies = buildCookies(context, userId, acToken, authValue);
        // The same list goes to the client and to WebUrlHelper, so both see one consistent set
        // each time this runs.
        webViewClient.setCookies(cookies);
        WebUrlHelper.syncCookies(this, cookies);
    }

    /**
     * 构建Cookie, 注入用户信息
     *
     * @param context  Context
     * @param userId   userId
     * @param acToken  token
     * @param authValue value of the dratetia_auth cookie
     * @return new list of cookies.
     */
    private List<HttpCookie> buildCookies(Context context, String userId, String acToken, String authValue) {
        // With a real user id, login follows the id alone: ("42", "t") gives true with token t,
        // while (null, "t") gives false and an empty token cookie.
        boolean isLogin;
        if ("-1".equals(userId)) {
            isLogin = !TextUtils.isEmpty(acToken);
        } else {
            isLogin = !TextUtils.isEmpty(userId);
        }
        String appName = null;
        String packageName = this.context.getPackageName();
        if (appNames.containsKey(packageName)) {
            // Mapped names are lowercased here, unlike in the User-Agent; the fallback label is
            // used as reported, and "Other" is used when it is empty.
            appName = appNames.get(packageName).toLowerCase();
        } else {
            appName = MediaScanner.getAppName(this.context);
            if (TextUtils.isEmpty(appName)) {
                appName = "Other";
            }
        }
        HttpCookie appNameCookie = new HttpCookie("dratetia_appName", appName);
        HttpCookie appVersionCookie = new HttpCookie("dratetia_appVersion", MediaScanner.getVersionName(context));
        HttpCookie deviceCookie = new HttpCookie("dratetia_device", Build.MODEL);
        HttpCookie osTypeCookie = new HttpCookie("dratetia_osType", "android");
        HttpCookie osVersionCookie = new HttpCookie("dratetia_osVersion", Build.VERSION.RELEASE);
        HttpCookie isLoginCookie = new HttpCookie("dratetia_isLogin", isLogin ? "true" : "false");
        HttpCookie acTokenCookie = new HttpCookie("dratetia_acToken", isLogin ? acToken : "");
        // Device identity comes from OpenUdidProvider and MediaScanner, and these values are sent
        // whatever the login state.
        HttpCookie uuidCookie = new HttpCookie("dratetia_uuid", OpenUdidProvider.getInstance(context).getDeviceUuid().toString());
        HttpCookie cuuidCookie = new HttpCookie("dratetia_cuuid", MediaScanner.getCuuid(context));
        HttpCookie appChannelCookie = new HttpCookie("dratetia_appChannel", MediaScanner.getChannel(context));
        ArrayList<HttpCookie> cookies = new ArrayList<>();
        // A missing or empty auth value adds no cookie rather than an empty one.
        if (!TextUtils.isEmpty(authValue)) {
            cookies.add(new HttpCookie("dratetia_auth", authValue));
        }
        cookies.add(appNameCookie);
        cookies.add(appVersionCookie);
        cookies.add(deviceCookie);
        cookies.add(osTypeCookie);
        cookies.add(osVersionCookie);
        cookies.add(isLoginCookie);
        cookies.add(acTokenCookie);
        cookies.add(uuidCookie);
        cookies.add(cuuidCookie);
        cookies.add(appChannelCookie);
        return cookies;
    }

    /**
     * Js Bridge
     *
     * @param webView WebView
     */
    @SuppressWarnings("JavaDoc")
    protected void injectJsBridge(WebView webView) {
        // Installs a page-side object once per page: if the object already exists, the script only
        // logs, so repeated injection does not redefine it. Its methods send data back by calling
        // prompt with a tag, a pipe and then JSON, which the page's prompt handler receives.
        if (webView == null) {
            return;
        }
        // init reports the page's menu, title-bar and back-press flags. doShare sends per-channel
        // share data plus a default message taken from window.shareData, or else from the title,
        // host, first image and current URL. getShareImage makes the first image's src absolute:
        // "//cdn/a.png" gets the protocol prefixed, "/a.png" gets protocol and host, and "a.png"
        // on path /dir/p.html becomes protocol//host/dir/a.png; a src that contains http is kept
        // as it is.
        String js = "(function __CL__InterceptJS(){" +
                "    if (typeof(window.__CL__JSBridge)!='undefined') {" +
                "         console.log('window.__CL__JSBridge is exist!!');" +
                "    } else {" +
                "        window.__CL__JSBridge = {" +
                "             init:function() {" +
                "                 var param = { menuShow : window.DRATETIA_SHOW_OPTION_MENU," +
                "                              menuItem : window.DRATETIA_SHOW_MENU_ITEMS ," +
                "                              titleBarShow: window.DRATETIA_HIDE_TITLE_BAR," +
                "                              backToClose : window.DRATETIA_BACK_PRESS_TO_CLOSE" +
                "                                           };" +
                "                 prompt('__CL__JSBridge__init|'+JSON.stringify(param));" +
                "             }," +
                "            doShare:function(callbackId,channel) {" +
                "                 var defaultMessage={};" +
                "                if (typeof(window.shareData) != 'undefined') {" +
                "                    defaultMessage.title = window.shareData.fTitle;" +
                "                   defaultMessage.desc = window.shareData.fContent;" +
                "                   defaultMessage.imgUrl = window.shareData.fImgUrl;" +
                "                   defaultMessage.link = window.shareData.fLink;" +
                "                } else {" +
                "                    defaultMessage.title = document.title;" +
                "                   defaultMessage.desc = window.location.host;" +
                "                   defaultMessage.imgUrl = window.__CL__JSBridge.getShareImage();" +
                "                   defaultMessage.link = window.location.href;" +
                "                }" +
                "                 var param = { callbackId : callbackId," +
                "                              channel : channel," +
                "                              clMessage : window.DRATETIA_SHARE_DATA_CLMESSAGE," +
                "                              wxTimeline : window.DRATETIA_SHARE_DATA_WXTIMELINE," +
                "                              wxMessage : window.DRATETIA_SHARE_DATA_WXMESSAGE," +
                "                              qq : window.DRATETIA_SHARE_DATA_QQ," +
                "                              sina : window.DRATETIA_SHARE_DATA_SINA," +
                "                              sms : window.DRATETIA_SHARE_DATA_SMS," +
                "                              defaultMessage : defaultMessage," +
                "                              extra : window.DRATETIA_CUSTOM_CONFIG};" +
                "                 prompt('__CL__JSBridge__doShare|'+JSON.stringify(param));" +
                "             }," +
                "            getShareImage:function(){"
                + "var imgs=document.getElementsByTagName('img');"
                + "var src='';"
                + "if(imgs.length>0){"
                + "for(var i=0;i<imgs.length;i++){"
                + "if(imgs[i].getAttribute('src')){"
                + "src=imgs[i].getAttribute('src');"
                + "break}}"
                + "if(src&&src.indexOf('http')==-1){"
                + "if(src[0]=='/'){"
                + "if(src[1]=='/'){"
                + "src=window.location.protocol+src"
                + "}else{"
                + "src=window.location.protocol+'//'+window.location.host+src"
                + "}"
                + "}else{"
                + "var path=window.location.pathname;"
                + "sppath=path.split('/');"
                + "path=path.replace(sppath[sppath.length-1],'');"
                + "src=window.location.protocol+'//'+window.location.host+path+src"
                + "}"
                + "}"
                + "}"
                + "return src"
                + "}"
                + "                 " +
                "  };" +

                "    }" +
                "})();";
        // If the given view is a CLWebView, the script passes through its URL filter like any
        // other load.
        webView.loadUrl("javascript:" + js);
    }
}
