package com.dratetia.support.clad.util;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Makes every scroll last the duration given to setDuration, whatever duration the caller asks
 * for.
 */
public class FixedDurationScroller extends Scroller {

    /**
     * Stays 0 until setDuration is called, so scrolls started before then use 0.
     */
    private int duration;

    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is ignored and this.duration is used in its place.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
