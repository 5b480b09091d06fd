/*
 * Payment channels; LoadingDialog binds every constant except WALLET to a channel button.
 */
package com.dratetia.clpay.sdk;

/**
 * 支付渠道
 */
public enum PayChannel {
    ALIPAY,     // 支付宝
    WECHAT,     // 微信
    BAIDU,      // 百度钱包
    FENQILE,    // 分期乐
    YWT,        // 一网通
    WALLET      // 余额
}
