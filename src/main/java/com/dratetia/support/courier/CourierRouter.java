/*
 * Turns a RouteRequest into a courier call.
 */
package com.dratetia.support.courier;

import android.content.Context;

/**
 * Opens routes: the request's action is called on its courier module with the context and the
 * extras, and the module opens the screen.
 */
public class CourierRouter {

    private static final CourierRouter INSTANCE = new CourierRouter();

    public static CourierRouter getInstance() {
        return INSTANCE;
    }

    public void start(Context context, RouteRequest request) {
        // The action must accept (Context, Bundle); null extras still match any reference
        // parameter.
        CourierManager.getInstance().call(request.getModule(), request.getAction(), context, request.getExtras());
    }
}
