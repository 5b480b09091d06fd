/*
 * Response holder with only a result code and a message; BankCardResponse extends it with a
 * payload.
 */
package cn.branonex.financial_v2.model;

/**
 * Plain response envelope: a code (success is 1, or 0 on the Face++ server) and the server's
 * message.
 */
public class ApiResponse {

    public int code;
    public String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
