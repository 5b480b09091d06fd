/*
 * Fixed list of pay errors, coded 1001 to 1012, each pairing that code with a message. toString
 * returns the message, so string concatenation and onError's msg both carry the text while getCode
 * gives the number.
 */
package com.dratetia.clpay.sdk;

/**
 * 支付错误，toString() 为错误信息
 */
public enum PayError {
    NEEDACTIVITY(1001, "activity不能为空"),
    NOPRICE(1002, "没有任何订单"),
    PAYCHANNEL(1003, "支付渠道有误"),
    NOUSERDATA(1004, "无用户校验数据"),
    FREQUENTLYREUQEST(1005, "请求过于频繁"),
    SENDSMSFAILED(1006, "短信发送失败"),
    SAVESMSFAILED(1007, "短信缓存失败"),
    GETPAYDATA(1008, "获取支付订单失败"),
    NOPAYPARAMS(1009, "没有支付参数"),
    WALLETFAIL(1010, "余额支付失败"),
    NOWALLETPARAMS(1011, "获取钱包参数失败"),
    PAYFAILED(1012, "支付未完成");

    private final int code;
    private final String message;

    PayError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return message;
    }
}
