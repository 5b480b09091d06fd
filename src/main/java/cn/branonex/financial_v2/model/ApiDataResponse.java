/*
 * Generic response holder: an int result code, the server's message text and a payload of the
 * caller's chosen type.
 */
package cn.branonex.financial_v2.model;

/**
 * Response envelope with a typed payload: code (1 is success), the server's message and data.
 */
public class ApiDataResponse<T> {

    public int code;
    public String msg;
    public T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
