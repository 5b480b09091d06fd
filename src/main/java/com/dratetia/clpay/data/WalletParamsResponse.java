package com.dratetia.clpay.data;

/**
 * 钱包参数请求的响应
 */
public class WalletParamsResponse {

    private final String code;
    private final String message;
    private final String walletToken;
    private final String walletParams;

    public WalletParamsResponse(String body) {
        PayJson json = new PayJson(body);
        code = json.code();
        message = json.msg();
        walletToken = PayJson.text(json.data, "wallet_token");
        walletParams = PayJson.text(json.data, "wallet_params");
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** 校验支付所用的钱包账户 id，"0" 表示无需校验 */
    public String getWalletToken() {
        return walletToken;
    }

    /** 钱包参数（JSON 文本：balance、refund、channel_id、wallet_channel） */
    public String getWalletParams() {
        return walletParams;
    }
}
