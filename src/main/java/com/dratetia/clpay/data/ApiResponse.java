package com.dratetia.clpay.data;

/**
 * 用户校验 / 短信验证码请求的响应
 */
public class ApiResponse {

    private final String code;
    private final String smsToken;
    private final String phone;

    public ApiResponse(String body) {
        PayJson json = new PayJson(body);
        code = json.code();
        smsToken = PayJson.text(json.data, "sms_token");
        phone = PayJson.text(json.data, "phone");
    }

    public String getCode() {
        return code;
    }

    public String getSmsToken() {
        return smsToken;
    }

    public String getPhone() {
        return phone;
    }
}
