/*
 * Stand-in for the Kepler SDK's result callback (com.paem.kepler.api.KeplerCallback), which no
 * registry serves.
 */
package com.paem.kepler.api;

import android.os.Bundle;

public interface KeplerCallback {

    void onExit(Bundle result);

    void onFailure(int code, Bundle extra);

    void onCompleted(Bundle extra);
}
