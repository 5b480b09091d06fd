package cn.branonex.financial_v2.model;

/**
 * Plain response envelope: a code (1 is success) and the server's message.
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
