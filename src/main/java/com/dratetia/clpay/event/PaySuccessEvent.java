/*
 * Immutable event carrying one success flag, fixed in the constructor and read through isSuccess.
 */
package com.dratetia.clpay.event;

/**
 * 支付成功（或退款转为余额成功）时发到默认 EventBus 上的事件
 */
public class PaySuccessEvent {

    private final boolean success;

    public PaySuccessEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
