/*
 * Every builder starts from base(), which sets the service name plus the current mode and pay type
 * from PayContext. It then adds its own keys through put(), which drops null values. Each call
 * returns a new mutable HashMap, meant to be sent as the form fields of PayApi.request.
 */
package com.dratetia.clpay.data;

import com.dratetia.clpay.sdk.PayChannel;
import com.dratetia.clpay.sdk.PayContext;

import java.util.HashMap;
import java.util.Map;

/**
 * 构造支付服务的请求参数（PayApi.request）。空值不放入参数。
 */
public final class PayRequests {

    private PayRequests() {
    }

    /**
     * 用户校验 / 发送验证码
     *
     * @param sendType null 为首次校验，"1" 重发短信，"2" 语音验证码
     */
    public static Map<String, String> smsRequest(String sendType) {
        // With sendType null the map holds only the three base keys, for example {service=sms,
        // mode=…, pay_type=…}.
        Map<String, String> params = base("sms");
        put(params, "send_type", sendType);
        return params;
    }

    /** 向钱包提交本次支付所选的渠道 */
    public static Map<String, String> submitRequest(String token, PayChannel channel, String orderId) {
        Map<String, String> params = base("submit");
        put(params, "token", token);
        // The channel is sent by its enum constant name; a null channel leaves the key out
        // entirely.
        put(params, "channel", channel == null ? null : channel.name());
        put(params, "order_id", orderId);
        return params;
    }

    /** 钱包模式下的支付数据请求 */
    public static Map<String, String> buildWalletParams(PayChannel channel, String orderId, String orderData) {
        Map<String, String> params = base("wallet_pay");
        put(params, "channel", channel == null ? null : channel.name());
        put(params, "order_id", orderId);
        put(params, "order_data", orderData);
        return params;
    }

    /**
     * 支付数据请求
     *
     * @param channelId 校验支付所用的账户 id，"0" 为无需校验
     * @param channel   支付渠道，null 为余额支付
     */
    public static Map<String, String> buildPayParams(String channelId, String smsToken, String pinCode,
                                                     PayChannel channel, String orderId, String orderData) {
        Map<String, String> params = base("pay");
        put(params, "channel_id", channelId);
        put(params, "sms_token", smsToken);
        put(params, "pin_code", pinCode);
        // A null channel, the balance case, sends no channel key at all.
        put(params, "channel", channel == null ? null : channel.name());
        put(params, "order_id", orderId);
        put(params, "order_data", orderData);
        return params;
    }

    /** 退款转为余额 */
    public static Map<String, String> refundRequest() {
        return base("refund");
    }

    /** 钱包参数 */
    public static Map<String, String> walletParamsRequest() {
        return base("wallet");
    }

    private static Map<String, String> base(String service) {
        Map<String, String> params = new HashMap<>();
        params.put("service", service);
        // mode and pay_type are read when the map is built, so a later change in PayContext
        // affects only maps built afterwards.
        params.put("mode", String.valueOf(PayContext.getMode()));
        params.put("pay_type", String.valueOf(PayContext.getPayType()));
        return params;
    }

    private static void put(Map<String, String> params, String key, String value) {
        // Empty strings are still sent; only null is skipped.
        if (value != null) {
            params.put(key, value);
        }
    }
}
