/*
 * Stand-in for the Fenqile payment app (a billing service that is not here): it never completes a
 * payment and reports it as not completed.
 */
package com.dratetia.clpay.sdk;

/**
 * 分期乐支付
 */
public class FenqileChannel extends PayChannelHandler {

    @Override
    public void startPayment(String orderInfo) {
        // The payment parameters go unused; notifyNotCompleted is called directly, so this channel
        // always reports PAYFAILED.
        notifyNotCompleted();
    }
}
