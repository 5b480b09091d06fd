/*
 * Built from the login server's answer; loginCallback reads the tokens in data only when code is 1
 * and data is present.
 */
package com.dratetia.libraries.login.model;

/**
 * Answer of the login server: code (1 is success), message and, for a login, the account's tokens.
 */
public class LoginResponse {

    public int code;
    public String msg;
    /**
     * May be null; sendSmsCode reads only code and msg.
     */
    public LoginData data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public static class LoginData {

        public String ac_token;
        public String rf_token;
        /** Lifetime of the access token in seconds. */
        public Long expire;

        public String getAc_token() {
            return ac_token;
        }

        public String getRf_token() {
            return rf_token;
        }

        public Long getExpire() {
            return expire;
        }
    }
}
