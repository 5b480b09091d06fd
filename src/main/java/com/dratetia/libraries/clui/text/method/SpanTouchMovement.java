package com.dratetia.libraries.clui.text.method;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dratetia.libraries.clui.text.span.TouchableSpan;

/**
 * Sends touches to TouchableSpan objects: the span pressed on ACTION_DOWN stays active until
 * ACTION_UP on that same span, or until a cancel is sent.
 */
public class SpanTouchMovement extends LinkMovementMethod {

    private static SpanTouchMovement instance;

    /**
     * Created on first use and shared by every TextView that uses it, so activeSpan is also shared
     * between widgets.
     */
    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new SpanTouchMovement();
        }
        return instance;
    }

    private TouchableSpan activeSpan;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        int action = event.getAction();

        int x = (int)event.getX();
        int y = (int)event.getY();

        // Turns view coordinates into layout coordinates, e.g. touch x 50 with left padding 10 and
        // scrollX 0 gives 40.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int lineTop = layout.getLineTop(line);
        int lineBottom =  layout.getLineBottom(line);
        int lineLeft = (int) layout.getLineLeft(line);
        int lineRight = (int)layout.getLineRight(line);

        // Always returns some offset, even past the end of the line, so spans are looked up only
        // after the bounds check.
        int off = layout.getOffsetForHorizontal(line, x);

        // only look up spans when the touch lies inside the text of the line
        TouchableSpan[] spans = new TouchableSpan[0];
        if(y > lineTop && y<lineBottom && x > lineLeft && x< lineRight){
            // Returns the spans covering this offset; only the first one is ever used.
            spans = buffer.getSpans(off, off, TouchableSpan.class);
        }

        if (spans.length != 0) {
            // we have a span at this position

            if (action == MotionEvent.ACTION_UP) {

                // if we have an active span we should dispatch onPress
                if (activeSpan != null) {
                    // Compares object identity, so the release must land on the same span object
                    // that was pressed.
                    if (spans[0] == activeSpan) {
                        // we have a registered onPress  upon the ACTION_DOWN event
                        // we should dispatch the onPress event
                        activeSpan.onTouch(event, widget);
                        // and reset the span
                        activeSpan = null;
                    } else {
                        // it seems that the touch event was fragmented
                        // it can happen if the user moves a span and then releases it
                        // we should cancel the  active span touch
                        dispatchCancel(event, widget);
                    }
                }

            } else if (action == MotionEvent.ACTION_DOWN) {

                // we should cancel any previous span if present
                if (activeSpan != null) {
                    // dispatchCancel needs a non-null activeSpan; every call site checks this
                    // first.
                    dispatchCancel(event, widget);
                }
                // span onPress event, save the touched span and dispatch the onPress event
                spans[0].onTouch(event, widget);
                // Stored after the press is dispatched, so the next UP, MOVE or CANCEL refers to
                // this span.
                activeSpan = spans[0];

            } else if (action == MotionEvent.ACTION_MOVE) {
                // we have an action move
                // we should check if we are on a span

                // if the active span is not null
                // and the current span is different from our tracked span
                // dispatch cancel
                if (activeSpan != null && activeSpan != spans[0]) {
                    dispatchCancel(event, widget);
                }

            } else if (action == MotionEvent.ACTION_CANCEL) {

                // if the active span is registered we should dispatch cancel
                if (activeSpan != null) {
                    dispatchCancel(event, widget);
                }

            }

            // Consumes every event over a span; super.onTouchEvent is never called, so this class
            // does no link handling of its own.
            return true;

        } else if (activeSpan != null) {

            // we have a touchable span but it's not under the ponter

            dispatchCancel(event, widget);

            // Still consumes the event after the cancel, because a span had this gesture.
            return true;
        }

        // Lets the widget handle touches that involve no span.
        return false;

    }

    // reset the active span and dispatch to the span a cancel touch event
    private void dispatchCancel(MotionEvent event, TextView widget) {
        // Works on a copy, so the caller's event keeps its action; the copy is recycled once the
        // span has seen it.
        event = MotionEvent.obtain(event);
        event.setAction(MotionEvent.ACTION_CANCEL);
        activeSpan.onTouch(event, widget);
        activeSpan = null;
        event.recycle();
    }

}
