/*
 * Stand-in for the one-tap sign-in SDK's (com.cmic.sso.sdk) trace holder: the trace id of the
 * sign-in that was reported last.
 */
package com.cmic.sso.sdk;

public class TraceStore {

    public static String traceId;
}
