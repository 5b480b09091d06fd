/*
 * Parses the body through PayResponse, then reads sms_token and phone out of its data with text().
 */
package com.dratetia.clpay.data;

/**
 * 用户校验 / 短信验证码请求的响应
 */
public class ApiResponse extends PayResponse {

    private final String smsToken;
    private final String phone;

    public ApiResponse(String body) {
        super(body);
        // These lines run after super(body), so data has already been parsed when they read it.
        smsToken = text(data, "sms_token");
        phone = text(data, "phone");
    }

    public String getSmsToken() {
        return smsToken;
    }

    public String getPhone() {
        return phone;
    }
}
