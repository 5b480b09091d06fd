/*
 * Stand-in for the WeChat Pay payment app (a billing service that is not here): it never completes a
 * payment and reports it as not completed.
 */
package com.dratetia.clpay.sdk;

/**
 * 微信支付
 */
public class WechatChannel extends PayChannelHandler {

    @Override
    public void startPayment(String orderInfo) {
        // The order parameters aren't read; notifyNotCompleted runs immediately, so a payment here
        // always ends as PAYFAILED.
        notifyNotCompleted();
    }
}
