/*
 * Reads wallet_token and wallet_params from the data object PayResponse has already parsed. Either
 * is null when absent, and an object value for wallet_params is kept as its JSON text.
 */
package com.dratetia.clpay.data;

/**
 * 钱包参数请求的响应
 */
public class WalletParamsResponse extends PayResponse {

    private final String walletToken;
    private final String walletParams;

    public WalletParamsResponse(String body) {
        super(body);
        walletToken = text(data, "wallet_token");
        walletParams = text(data, "wallet_params");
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
