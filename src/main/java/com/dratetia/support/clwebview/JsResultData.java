/*
 * Plain fields serialized as JsCallback's result; data may be any object Gson can serialize.
 */
package com.dratetia.support.clwebview;

/**
 * What a native call hands back to the page's callback: a code (1 is success), a message and data.
 */
public class JsResultData {

    public int code;
    public String msg;
    public Object data;
}
