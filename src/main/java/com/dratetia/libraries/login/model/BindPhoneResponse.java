/*
 * Built from the bind answer; BindPhoneActivity checks code, shows msg and passes data on
 * unchanged.
 */
package com.dratetia.libraries.login.model;

import java.util.Map;

/**
 * Answer of binding a phone: code (1 is success), message and the account's new values
 * (secure_level, phone) as the app takes them.
 */
public class BindPhoneResponse {

    public int code;
    public String msg;
    public Map<String, Object> data;
}
