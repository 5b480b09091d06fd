package com.dratetia.clpay.data;

/**
 * 退款转余额请求的响应
 */
public class BalanceResponse {

    private final String code;
    private final String message;

    public BalanceResponse(String body) {
        PayJson json = new PayJson(body);
        code = json.code();
        message = json.msg();
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
