/*
 * Holds one payment's settings in static fields shared by every caller in the process: mode, pay
 * type, token, callback, order and host activity. Nothing here is synchronized or cleared, so a
 * value stays until the next setter call replaces it, and fields start as 0 or null. Channels read
 * the callback and order from here, so those setters must run before a channel starts.
 */
package com.dratetia.clpay.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.dratetia.clpay.data.PayOrder;
import com.dratetia.clpay.listener.PayCallback;

/**
 * 支付流程的全局设置，以及交给支付渠道的回调、订单和宿主（PayManager 启动渠道后即重置自己）
 */
public final class PayContext {

    private static int mode;
    private static int payType;
    private static String token;
    private static PayCallback callback;
    private static PayOrder order;
    private static Activity activity;

    private PayContext() {
    }

    public static int getMode() {
        return mode;
    }

    public static void setMode(int mode) {
        PayContext.mode = mode;
    }

    public static int getPayType() {
        return payType;
    }

    public static void setPayType(int payType) {
        PayContext.payType = payType;
    }

    /** 支付服务下发的支付令牌 */
    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        PayContext.token = token;
    }

    /** 持有支付令牌时，提交支付前先向钱包提交所选渠道 */
    public static boolean isWalletAvailable() {
        // TextUtils.isEmpty treats null and "" alike, so the wallet counts as available only after
        // a non-empty token has been set.
        return !TextUtils.isEmpty(token);
    }

    public static PayCallback getCallback() {
        return callback;
    }

    public static void setCallback(PayCallback callback) {
        PayContext.callback = callback;
    }

    public static PayOrder getOrder() {
        return order;
    }

    public static void setOrder(PayOrder order) {
        PayContext.order = order;
    }

    public static void setActivity(Activity activity) {
        PayContext.activity = activity;
    }
}
