/*
 * Stand-in for the Xiaoniu car-loan partner's SDK (com.xiaoniu.wheelloansdk.CLLSdk), which no
 * registry serves. It opens nothing: it keeps what init and startLoan were given so a run can see
 * it.
 */
package com.xiaoniu.wheelloansdk;

import android.app.Activity;
import android.app.Application;

import com.xiaoniu.wheelloansdk.entities.VehicleInfo;

import java.util.List;

public class CLLSdk {

    private static CLLSdk instance;

    public final Application application;
    public final NeoWheelCallback callback;
    public final String userId;
    public final List<VehicleInfo> vehicleInfos;
    public final boolean testEnv;
    public Activity startedFrom;

    private CLLSdk(Application application, NeoWheelCallback callback, String userId,
                   List<VehicleInfo> vehicleInfos, boolean testEnv) {
        this.application = application;
        this.callback = callback;
        this.userId = userId;
        this.vehicleInfos = vehicleInfos;
        this.testEnv = testEnv;
    }

    public static void init(Application application, NeoWheelCallback callback, String userId,
                            List<VehicleInfo> vehicleInfos, boolean testEnv) {
        instance = new CLLSdk(application, callback, userId, vehicleInfos, testEnv);
    }

    public static CLLSdk getInstance() {
        return instance;
    }

    public void startLoan(Activity activity) {
        startedFrom = activity;
    }
}
