/*
 * Stand-in for the megvii ID card licence (shrunk name com.megvii.O000000o.O00000Oo_2), which no
 * registry serves. O000000o() is the licence's expiry time, 0 while none was applied.
 */
package com.megvii.O000000o;

import android.content.Context;

import com.megvii.O00000Oo.O00000Oo_2.Licence;

public class O00000Oo_2 implements Licence {

    private long expiry;

    public O00000Oo_2(Context context) {
    }

    @Override
    public String modelName() {
        return "idcard";
    }

    @Override
    public void apply(String licence, long expiry) {
        this.expiry = expiry;
    }

    public long O000000o() {
        return expiry;
    }
}
