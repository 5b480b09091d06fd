/*
 * Catches JavaScript prompt() calls that carry the bridge prefix and turns them into
 * listener.onMessage calls, and forwards loading progress; any other prompt gets WebChromeClient's
 * default handling.
 */
package com.dratetia.support.clwebview;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * CLWebView's chrome client: reports the loading progress and takes the JS bridge's messages,
 * sent as prompt('__CL__JSBridge__&lt;name&gt;|&lt;json&gt;'), to the listener.
 */
public class CLWebChromeClient extends WebChromeClient {

    private static final String BRIDGE_PREFIX = "__CL__JSBridge__";

    private CLWebView.CLWebViewListener listener;

    public void setListener(CLWebView.CLWebViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (listener != null) {
            listener.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (message != null && message.startsWith(BRIDGE_PREFIX)) {
            // Split at the first '|': "__CL__JSBridge__share|{"a":1}" gives name "share" and
            // payload {"a":1}; with no '|' the whole remainder is the name and the payload is
            // null.
            String body = message.substring(BRIDGE_PREFIX.length());
            int split = body.indexOf('|');
            String name = split < 0 ? body : body.substring(0, split);
            String payload = split < 0 ? null : body.substring(split + 1);
            if (listener != null) {
                listener.onMessage(name, payload);
            }
            // confirm() completes the prompt so the page's prompt() call returns, and returning
            // true keeps the WebView from showing a dialog; both happen even without a listener,
            // in which case the message is lost.
            result.confirm();
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
