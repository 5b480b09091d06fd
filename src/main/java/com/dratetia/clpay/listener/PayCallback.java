package com.dratetia.clpay.listener;

import com.dratetia.clpay.sdk.PayChannel;

/**
 * 支付结果回调
 */
public interface PayCallback {

    /** 支付成功 */
    void onSuccess();

    /**
     * 支付出错
     *
     * @param code PayError 的错误码
     * @param msg  错误信息
     */
    void onError(int code, String msg);

    /** 用户取消支付 */
    void onCancel();

    /** 服务端结束了本次支付 */
    void onAbort();

    /** 用户选择了支付渠道 */
    void onChannel(PayChannel channel);
}
