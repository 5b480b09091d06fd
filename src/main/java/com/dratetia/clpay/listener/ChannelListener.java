package com.dratetia.clpay.listener;

import com.dratetia.clpay.sdk.PayChannel;

/**
 * 支付渠道选择框的事件
 */
public interface ChannelListener {

    /** 选择了支付渠道 */
    void onChannelSelected(PayChannel channel);

    /** 关闭选择框 */
    void onCancel();

    /** 使用余额支付 */
    void onQueryAccount();

    /** 退款转为余额 */
    void onRefund();
}
