/*
 * Immutable holder for the seven order strings given to the constructor, with one getter each.
 * isValid checks only the order id and the price.
 */
package com.dratetia.clpay.data;

import android.text.TextUtils;

/**
 * 订单数据
 */
public class PayOrder {

    /**
     * All fields are final and set only in the constructor; nulls are kept as given.
     */
    private final String orderId;
    private final String price;
    private final String subject;
    private final String notifyUrl;
    private final String sign;
    private final String extra;
    private final String orderData;

    /**
     * @param orderId   订单号
     * @param price     价格，如 "9.90"
     * @param subject   商品名称
     * @param notifyUrl 通知文字
     * @param sign      订单签名
     * @param extra     附加信息
     * @param orderData 原样交给支付服务的订单数据
     */
    public PayOrder(String orderId, String price, String subject, String notifyUrl, String sign,
                    String extra, String orderData) {
        this.orderId = orderId;
        this.price = price;
        this.subject = subject;
        this.notifyUrl = notifyUrl;
        this.sign = sign;
        this.extra = extra;
        this.orderData = orderData;
    }

    /** 有订单号和价格的订单才能支付 */
    public boolean isValid() {
        // Only emptiness is checked: a price of "0" or "abc" passes, while a null or "" id or
        // price fails; subject, sign and the other fields may be empty.
        return !TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(price);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPrice() {
        return price;
    }

    public String getSubject() {
        return subject;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getSign() {
        return sign;
    }

    public String getExtra() {
        return extra;
    }

    public String getOrderData() {
        return orderData;
    }
}
