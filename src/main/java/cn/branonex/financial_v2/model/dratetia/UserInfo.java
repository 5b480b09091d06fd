/*
 * Plain holder of the signed-in user's id and phone as text.
 */
package cn.branonex.financial_v2.model.dratetia;

/**
 * The signed-in user as the server describes it.
 */
public class UserInfo {

    public String uid;
    public String phone;
}
