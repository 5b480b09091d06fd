/*
 * Stand-in for the megvii ID card licence (shrunk name com.megvii.O000000o.O00000Oo_2), which no
 * registry serves: the licence manager's licence for the "idcard" model.
 */
package com.megvii.O000000o;

import android.content.Context;

import com.megvii.O00000Oo.O00000Oo_2.Licence;

public class O00000Oo_2 extends Licence {

    public O00000Oo_2(Context context) {
        super("idcard");
    }
}
