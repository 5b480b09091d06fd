/*
 * One pending page callback: native code fills result and getResultJson serializes it with the
 * shared Gson; called and keepAlive are flags for the invoking code.
 */
package com.dratetia.support.clwebview;

import com.dratetia.support.json.GsonHolder;

/**
 * A page's callback (window.__MCL_CALLBACK_&lt;callbackId&gt;) with the result to hand it; called
 * once, unless keepAlive.
 */
public class JsCallback {

    public String callbackId;
    public boolean called;
    public boolean keepAlive;
    public JsResultData result = new JsResultData();

    public String getResultJson() {
        return GsonHolder.getGson().toJson(result);
    }
}
