/*
 * WebViewClient that lets http and https navigation load in place, syncing cookies for the maker's
 * domain and updating CLWebView's user agent first, and hands every other scheme to the listener.
 * It also injects the JS bridge into each finished page and passes page start, finish and error
 * events on to the listener.
 */
package com.dratetia.support.clwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

/**
 * CLWebView's client: keeps the maker's cookies on its own pages, puts the JS bridge into every
 * finished page, hands non-web links to the listener and reports page events to it.
 */
public class CLWebViewClient extends WebViewClient {

    /**
     * Replaced as a whole by setCookies; the given list is used as is and read again on each
     * navigation to the maker's domain.
     */
    private List<HttpCookie> cookies = new ArrayList<>();
    private CLWebView.CLWebViewListener listener;

    public CLWebViewClient(Context context) {
    }

    public void setCookies(List<HttpCookie> cookies) {
        this.cookies = cookies;
    }

    public void setListener(CLWebView.CLWebViewListener listener) {
        this.listener = listener;
    }

    /**
     * Only the String overload is overridden; on newer Android the framework's default
     * WebResourceRequest overload delegates to this one.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            if (WebUrlHelper.isDratetiaUrl(uri)) {
                WebUrlHelper.syncCookies(view, cookies);
            }
            if (view instanceof CLWebView) {
                ((CLWebView) view).updateUserAgent(uri);
            }
            if (listener != null) {
                listener.onUriChanged(uri);
            }
            // false lets the WebView load the URL itself.
            return false;
        }
        if (listener != null) {
            listener.openUri(uri);
        }
        // true cancels the load: a tel: or custom-scheme link goes only to listener.openUri, and
        // is dropped when no listener is set.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (listener != null) {
            listener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Injected after every finished page, because a new document does not keep scripts
        // injected into the previous one.
        if (view instanceof CLWebView) {
            ((CLWebView) view).injectJsBridge(view);
        }
        if (listener != null) {
            listener.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (listener != null) {
            listener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
