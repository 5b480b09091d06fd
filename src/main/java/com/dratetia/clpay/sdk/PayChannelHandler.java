/*
 * Base for the payment channels: a subclass starts a payment in startPayment. When the payment
 * doesn't finish, it calls notifyNotCompleted, which logs and then reports PAYFAILED through the
 * callback in PayContext.
 */
package com.dratetia.clpay.sdk;

import com.dratetia.clpay.data.PayLogger;
import com.dratetia.clpay.data.PayOrder;
import com.dratetia.clpay.listener.PayCallback;

/**
 * 支付渠道：用支付服务下发的参数拉起渠道的支付应用，结果经 PayContext 的回调返回
 */
public abstract class PayChannelHandler {

    /**
     * 启动支付
     *
     * @param orderInfo 支付服务下发的支付参数
     */
    public abstract void startPayment(String orderInfo);

    /** 支付应用没有完成支付：告诉 PayContext 的回调 */
    protected void notifyNotCompleted() {
        // Order and callback are read from PayContext at call time, so they must be set before a
        // channel reports. A null order logs an empty id, and a null callback drops the report.
        PayOrder order = PayContext.getOrder();
        PayLogger.log(getClass().getSimpleName() + ": " + (order == null ? "" : order.getOrderId()) + " "
                + PayError.PAYFAILED);
        PayCallback callback = PayContext.getCallback();
        if (callback != null) {
            callback.onError(PayError.PAYFAILED.getCode(), PayError.PAYFAILED.toString());
        }
    }
}
