/*
 * Stand-in for the one-tap sign-in SDK's (com.cmic.sso.sdk) registry of custom click listeners,
 * keyed by the id name of the view they belong to.
 */
package com.cmic.sso.sdk.utils.rglistener;

import java.util.HashMap;

public class RegistListener {

    private static final RegistListener INSTANCE = new RegistListener();

    private final HashMap<String, CustomInterface> listeners = new HashMap<>();

    public static RegistListener getInstance() {
        return INSTANCE;
    }

    public HashMap<String, CustomInterface> get() {
        return listeners;
    }
}
