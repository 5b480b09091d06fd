/*
 * Stand-in for the megvii liveness licence (com.megvii.livenessdetection.LivenessLicenseManager),
 * which no registry serves: the licence manager's licence for the "liveness" model.
 */
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.O00000Oo.O00000Oo_2;

public class LivenessLicenseManager extends O00000Oo_2.Licence {

    public LivenessLicenseManager(Context context) {
        super("liveness");
    }
}
