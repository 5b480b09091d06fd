/*
 * Stand-in for the megvii liveness licence (com.megvii.livenessdetection.LivenessLicenseManager),
 * which no registry serves. O000000o() is the licence's expiry time, 0 while none was applied.
 */
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.O00000Oo.O00000Oo_2;

public class LivenessLicenseManager implements O00000Oo_2.Licence {

    private long expiry;

    public LivenessLicenseManager(Context context) {
    }

    @Override
    public String modelName() {
        return "liveness";
    }

    @Override
    public void apply(String licence, long expiry) {
        this.expiry = expiry;
    }

    public long O000000o() {
        return expiry;
    }
}
