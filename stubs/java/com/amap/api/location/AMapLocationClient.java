/*
 * Stand-in for the AMap location SDK's AMapLocationClient (the location device), which no registry
 * serves: startLocation answers once, on the main thread, with the last position that Android's
 * LocationManager knows (GPS, then network), or with an error code when it knows none.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        // Posts a single result, read now from LocationManager; the AMap SDK's client instead
        // keeps reporting fixes at its option's interval until stopLocation, unless set to locate
        // once.
        final AMapLocation location = lastKnown();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    private AMapLocation lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location found = null;
        if (manager != null) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    found = manager.getLastKnownLocation(provider);
                } catch (SecurityException | IllegalArgumentException ignored) {
                    found = null;
                }
                if (found != null) {
                    break;
                }
            }
        }
        if (found == null) {
            AMapLocation none = new AMapLocation("lbs");
            none.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            return none;
        }
        return new AMapLocation(found);
    }
}
