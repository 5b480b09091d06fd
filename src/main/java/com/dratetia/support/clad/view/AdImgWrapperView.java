/*
 * Frame around an advert's image: dispatchTouchEvent records each press and release into one
 * TouchEventInfo before the children see the event, and the click listener set by bindAd passes
 * that record to UrlUtils.applyMacros and then calls AdManager.reportClick. The click fires on
 * release, after the up position has been stored, so both points are filled when the macros are
 * applied.
 */
package com.dratetia.support.clad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dratetia.support.clad.manager.AdManager;
import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.clad.util.UrlUtils;

/**
 * Wraps an advert's image: records where a click went down and up, and on a click fills the
 * advert's click macros with it and sends the click pings.
 */
public class AdImgWrapperView extends FrameLayout {

    private Advert ad;
    /**
     * Reused for every gesture; each new press overwrites the values of the previous one.
     */
    private final TouchEventInfo touchInfo = new TouchEventInfo();

    public AdImgWrapperView(Context context) {
        super(context);
    }

    public AdImgWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the advert shown inside; clicks are tracked from now on. The slot kind (the guide
     * passes 3) does not change the tracking.
     */
    public void bindAd(Advert advert, int slotKind) {
        this.ad = advert;
        // Setting a listener makes the frame clickable, so its click fires when no child consumes
        // the touch; a child with its own click handling takes the click, and no click ping is
        // sent.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field when the click happens, so after a second bindAd the newer
                // advert is the one reported.
                if (ad != null) {
                    UrlUtils.applyMacros(ad, touchInfo);
                    AdManager.getInstance().reportClick(ad);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // At least 1 so that a view not yet laid out gives a percentage instead of dividing by
        // zero.
        int width = Math.max(getWidth(), 1);
        int height = Math.max(getHeight(), 1);
        // getX/getY are relative to this view, while getRawX/getRawY used below are screen
        // coordinates.
        int relX = (int) event.getX();
        int relY = (int) event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchInfo.posWidth = getWidth();
            touchInfo.posHeight = getHeight();
            touchInfo.btnDownX = (int) event.getRawX();
            touchInfo.btnDownY = (int) event.getRawY();
            touchInfo.btnDownXRel = relX;
            touchInfo.btnDownYRel = relY;
            // Integer percent, truncated: a press at x=150 in a 400-pixel-wide view gives
            // 150*100/400 = 37.
            touchInfo.btnDownXPct = relX * 100 / width;
            touchInfo.btnDownYPct = relY * 100 / height;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            touchInfo.btnUpX = (int) event.getRawX();
            touchInfo.btnUpY = (int) event.getRawY();
            touchInfo.btnUpXRel = relX;
            touchInfo.btnUpYRel = relY;
            touchInfo.btnUpXPct = relX * 100 / width;
            touchInfo.btnUpYPct = relY * 100 / height;
        }
        return super.dispatchTouchEvent(event);
    }
}
