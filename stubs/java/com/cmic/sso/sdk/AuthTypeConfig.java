/*
 * Stand-in for the one-tap sign-in SDK's (com.cmic.sso.sdk) auth type setting: the ways of signing
 * in that the SDK offers, "1" the carrier's one-tap gateway and "2" an SMS code.
 */
package com.cmic.sso.sdk;

public class AuthTypeConfig {

    public static String getAuthTypes() {
        return "1,2";
    }
}
