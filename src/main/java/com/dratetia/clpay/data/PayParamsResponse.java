/*
 * Reads status, params, order_info and extra from the data that PayResponse parsed, each once in
 * the constructor.
 */
package com.dratetia.clpay.data;

/**
 * 支付数据请求的响应
 */
public class PayParamsResponse extends PayResponse {

    private final String status;
    private final String params;
    private final String orderInfo;
    private final String extra;

    public PayParamsResponse(String body) {
        super(body);
        // The getters only return what these four lines read; nothing is re-read from the body
        // later.
        status = text(data, "status");
        params = text(data, "params");
        orderInfo = text(data, "order_info");
        extra = text(data, "extra");
    }

    /** 余额支付的结果，"success" 为已支付 */
    public String getStatus() {
        return status;
    }

    /** 交给支付渠道的支付参数 */
    public String getParams() {
        return params;
    }

    /** 一网通的订单信息（JSON 文本） */
    public String getOrderInfo() {
        return orderInfo;
    }

    /** 服务端下发的支付令牌 */
    public String getExtra() {
        return extra;
    }
}
