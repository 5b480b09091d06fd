/*
 * Stand-in for the Alipay payment app (a billing service that is not here): it never completes a
 * payment and reports it as not completed.
 */
package com.dratetia.clpay.sdk;

/**
 * 支付宝支付
 */
public class AlipayChannel extends PayChannelHandler {

    @Override
    public void startPayment(String orderInfo) {
        // orderInfo is not used: the call goes straight to notifyNotCompleted, so every payment on
        // this channel ends as PAYFAILED.
        notifyNotCompleted();
    }
}
