/*
 * Stand-in for the Yiwangtong payment app (a billing service that is not here): it never completes a
 * payment and reports it as not completed.
 */
package com.dratetia.clpay.sdk;

/**
 * 一网通支付
 */
public class YwtChannel extends PayChannelHandler {

    @Override
    public void startPayment(String orderInfo) {
        // orderInfo is unused and the call goes straight to notifyNotCompleted, so every payment
        // on this channel ends as PAYFAILED.
        notifyNotCompleted();
    }
}
