/*
 * Gives layouts the app's own name for the pull-to-refresh frame while adding nothing to
 * PtrClassicFrameLayout. Only the XML-inflation constructor is offered.
 */
package cn.branonex.financial_v2.ui.news.extra.ptr;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * The app's pull-to-refresh frame: ultra-ptr's frame with its classic header (arrow, "pull to
 * refresh" text and last-update time) above the one content view.
 */
public class DratetiaPtrRefresh extends PtrClassicFrameLayout {

    public DratetiaPtrRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
