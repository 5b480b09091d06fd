/*
 * ClickableSpan whose pressed state is driven from outside through onTouch, which sets the flag
 * and invalidates the TextView so updateDrawState repaints the background. onTouch doesn't check
 * touch coordinates: any ACTION_UP it receives calls onClick. Whether the release lies on the span
 * is left to the caller.
 */
package com.dratetia.libraries.clui.text.span;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A clickable span that shows a pressed background while touched (see SpanTouchMovement): a
 * press highlights it, a release on it clicks it, a cancel only clears the highlight.
 */
public abstract class TouchableSpan extends ClickableSpan {

    private static final int PRESSED_BACKGROUND = 0x33000000;

    private boolean pressed;

    public void onTouch(MotionEvent event, TextView widget) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
                pressed = false;
                onClick(widget);
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
            default:
                break;
        }
        // Every event, moves included, redraws the widget so the new pressed state shows; the span
        // draws through updateDrawState on that redraw.
        widget.invalidate();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        // super applies the link colour; the underline is then removed and the background follows
        // pressed, transparent otherwise.
        ds.bgColor = pressed ? PRESSED_BACKGROUND : Color.TRANSPARENT;
    }
}
