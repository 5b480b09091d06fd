package com.dratetia.support.courier.base;

import android.content.Context;
import android.net.Uri;

/**
 * A module reachable through the courier. Its public methods are the calls other modules can make
 * by name (see CourierManager.call).
 */
public interface CourierModule {

    /**
     * Called once when the module is registered, with the name it is registered under.
     */
    void onApplication(String id);

    /**
     * Returns true when the module opened the uri.
     */
    boolean handleScheme(Context context, Uri uri);
}
