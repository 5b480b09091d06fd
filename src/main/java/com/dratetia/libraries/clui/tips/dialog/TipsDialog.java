/*
 * A plain Dialog whose window has no title bar; the constructor asks for this before any content
 * view can be set.
 */
package com.dratetia.libraries.clui.tips.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * The screens' small tips dialog, without a title bar.
 */
public class TipsDialog extends Dialog {

    public TipsDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
