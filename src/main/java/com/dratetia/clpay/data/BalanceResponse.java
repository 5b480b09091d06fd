/*
 * Adds nothing to PayResponse; the body is parsed only by the parent constructor.
 */
package com.dratetia.clpay.data;

/**
 * 退款转余额请求的响应
 */
public class BalanceResponse extends PayResponse {

    public BalanceResponse(String body) {
        super(body);
    }
}
