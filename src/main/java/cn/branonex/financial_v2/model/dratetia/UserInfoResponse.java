/*
 * Result code, message and UserInfo payload of the user-info request.
 */
package cn.branonex.financial_v2.model.dratetia;

/**
 * Answer of the user-info request: code (1 is success), message and the user.
 */
public class UserInfoResponse {

    public int code;
    public String msg;
    public UserInfo data;
}
