/*
 * Decides whether a URL belongs to the maker's domain and writes the given cookies into the
 * WebView CookieManager for that domain; CLWebViewClient calls both on each http or https
 * navigation.
 */
package com.dratetia.support.clwebview;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.net.HttpCookie;
import java.util.List;

/**
 * The maker's own web hosts and the cookies the browser hands to them.
 */
public class WebUrlHelper {

    private static final String DOMAIN = "dratetia.com";

    /**
     * True for dratetia.com and any of its subdomains.
     */
    public static boolean isDratetiaUrl(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.getHost())) {
            return false;
        }
        String host = uri.getHost().toLowerCase();
        // The dot before the domain keeps look-alike hosts out: "a.<domain>" matches, while a host
        // that merely ends in the name without a dot does not.
        return host.equals(DOMAIN) || host.endsWith("." + DOMAIN);
    }

    /**
     * Puts the cookies into the web view's cookie store for the maker's domain.
     */
    public static void syncCookies(WebView webView, List<HttpCookie> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        for (HttpCookie cookie : cookies) {
            // Only name and value are copied; each cookie's own path, expiry and secure flag are
            // replaced, so it becomes a session cookie for path=/ on the whole domain.
            cookieManager.setCookie("." + DOMAIN, cookie.getName() + "=" + cookie.getValue()
                    + "; domain=." + DOMAIN + "; path=/");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // flush writes the cookie store to storage at once instead of waiting for the next
            // periodic save.
            cookieManager.flush();
        }
    }
}
