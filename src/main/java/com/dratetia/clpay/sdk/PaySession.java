/*
 * Bundles one payment request's manager, host activity, order and callback, all fixed at
 * construction, with two account ids taken from wallet parameters. channelId and fallbackChannel
 * start as "0" and change only through setWalletParams, which may be called again to overwrite
 * them. mode is always 1 here.
 */
package com.dratetia.clpay.sdk;

import android.app.Activity;

import com.dratetia.clpay.data.PayOrder;
import com.dratetia.clpay.listener.PayCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 一次支付请求：宿主、订单、回调，以及服务端下发的钱包参数
 */
public class PaySession {

    private final PayManager manager;
    private final Activity activity;
    private final PayOrder order;
    private final PayCallback callback;
    /** 支付模式，会话以普通支付（1）开始 */
    private final int mode;
    /**
     * Both ids keep "0" until wallet params carry the matching key.
     */
    private String channelId = "0";
    private String fallbackChannel = "0";

    public PaySession(PayManager manager, Activity activity, PayOrder order, PayCallback callback) {
        this.manager = manager;
        this.activity = activity;
        this.order = order;
        this.callback = callback;
        this.mode = 1;
    }

    /** 执行本会话支付的 PayManager */
    public PayManager getManager() {
        return manager;
    }

    public Activity getActivity() {
        return activity;
    }

    public PayOrder getOrder() {
        return order;
    }

    public PayCallback getCallback() {
        return callback;
    }

    public int getMode() {
        return mode;
    }

    /** 服务端指定的校验账户 id，"0" 为未指定 */
    public String getChannelId() {
        return channelId;
    }

    /** 余额支付所用的账户 id */
    public String getFallbackChannel() {
        return fallbackChannel;
    }

    /** 钱包参数：JSON 文本，channel_id 与 wallet_channel 两项给本会话使用 */
    public void setWalletParams(String walletParams) {
        // Each key is copied only when present, so absent keys keep their current value. Null or
        // unparsable text throws and is caught. So does a value that is not a string or number,
        // such as an object or JSON null. A failure on wallet_channel comes after channel_id has
        // already been assigned. Example: {"channel_id":7} sets channelId to "7" and leaves
        // fallbackChannel unchanged.
        try {
            JsonElement element = new JsonParser().parse(walletParams);
            if (element.isJsonObject()) {
                JsonObject params = element.getAsJsonObject();
                if (params.has("channel_id")) {
                    channelId = params.get("channel_id").getAsString();
                }
                if (params.has("wallet_channel")) {
                    fallbackChannel = params.get("wallet_channel").getAsString();
                }
            }
        } catch (Exception e) {
            // 参数无法解析时保持默认值
        }
    }
}
