/*
 * Stand-in for the Baidu Wallet payment app (a billing service that is not here): it never
 * completes a payment and reports it as not completed.
 */
package com.dratetia.clpay.sdk;

/**
 * 百度钱包支付
 */
public class BaiduChannel extends PayChannelHandler {

    @Override
    public void startPayment(String orderInfo) {
        // orderInfo is ignored and notifyNotCompleted runs at once, so each payment through this
        // channel is reported as PAYFAILED.
        notifyNotCompleted();
    }
}
