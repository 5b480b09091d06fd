/*
 * Stand-in for the megvii licence manager (shrunk name com.megvii.O00000Oo.O00000Oo_2), which no
 * registry serves. O000000o registers the licence to fetch, O00000o0(uuid) fetches it through the
 * first commit's LicenceChecker; the licence stand-in refuses, so no licence is ever applied.
 */
package com.megvii.O00000Oo;

import android.content.Context;

import com.megvii.licencemanage.sdk.LicenceChecker;

public class O00000Oo_2 {

    /**
     * A licence that the manager fetches for its model. O000000o() is the licence's expiry time, 0
     * while none was applied.
     */
    public abstract static class Licence {
        private final String modelName;
        private long expiry;

        protected Licence(String modelName) {
            this.modelName = modelName;
        }

        public long O000000o() {
            return expiry;
        }
    }

    private final Context context;
    private Licence licence;

    public O00000Oo_2(Context context) {
        this.context = context;
    }

    public void O000000o(Licence licence) {
        this.licence = licence;
    }

    public void O00000o0(String uuid) {
        if (licence == null) {
            return;
        }
        LicenceChecker checker = new LicenceChecker(context);
        long[] leftTime = new long[1];
        String value = checker.getLicense(licence.modelName, 30, leftTime);
        if (value != null && checker.setLicense(value)) {
            licence.expiry = System.currentTimeMillis() + leftTime[0] * 1000L;
        }
    }
}
