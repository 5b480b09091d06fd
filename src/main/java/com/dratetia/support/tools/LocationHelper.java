/*
 * Wraps a single AMapLocationClient for the application and acts as its listener. Each successful
 * fix becomes lastLocation, which distanceTo measures from; its coordinates, city, city code and
 * address go to PrefsUtils for PrefsStore to read, and the callback then gets the fix. A null or
 * failed fix keeps the previous values and calls onError.
 */
package com.dratetia.support.tools;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

/**
 * The app's one location client. Each fix is kept as the last known position (also in the
 * preferences "pre_location_lat" / "pre_location_lng", for the next start) and handed to the
 * callback; a failed lookup calls onError.
 */
public class LocationHelper implements AMapLocationListener {

    public interface Callback {
        void onLocationUpdate(AMapLocation location);

        void onError();
    }

    private static LocationHelper instance;

    private final Context context;
    private final AMapLocationClient client;
    /**
     * One callback only; setCallback replaces any earlier one, and null silences both updates and
     * errors.
     */
    private Callback callback;
    /**
     * Kept in memory only, so distanceTo gives -1 until a fix arrives in this process.
     */
    private AMapLocation lastLocation;

    private LocationHelper(Context context) {
        this.context = context.getApplicationContext();
        this.client = new AMapLocationClient(this.context);
        this.client.setLocationListener(this);
    }

    /**
     * One helper per application.
     */
    public static synchronized LocationHelper getInstance(Context context) {
        // Rebuilt when asked with a different application context; otherwise every caller shares
        // one client and one callback.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        client.startLocation();
    }

    /**
     * Metres from the last fix to the given position, or -1 when there is no fix yet or the
     * position cannot be read.
     */
    public double distanceTo(String lat, String lng) {
        if (lastLocation == null) {
            return -1;
        }
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(lat);
            longitude = Double.parseDouble(lng);
        } catch (NumberFormatException e) {
            return -1;
        }
        float[] result = new float[1];
        // Writes the distance in metres into result[0]; e.g. a fix at 0,0 and the strings "0" and
        // "1" give about 111 km, while "" fails parsing above and gives -1.
        Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), latitude, longitude, result);
        return result[0];
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location == null || location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        lastLocation = location;
        PrefsUtils.putString(context, "pre_location_lat", String.valueOf(location.getLatitude()));
        PrefsUtils.putString(context, "pre_location_lng", String.valueOf(location.getLongitude()));
        // A null city, city code or address removes that key, so PrefsStore then returns its ""
        // default.
        PrefsUtils.putString(context, "pre_location_city", location.getCity());
        PrefsUtils.putString(context, "pre_location_city_code", location.getCityCode());
        PrefsUtils.putString(context, "pre_location_address", location.getAddress());
        if (callback != null) {
            callback.onLocationUpdate(location);
        }
    }
}
