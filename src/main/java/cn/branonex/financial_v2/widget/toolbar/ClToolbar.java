/*
 * Extends the support Toolbar with a lazily created centred title TextView and a helper that adds
 * views with Toolbar gravity layout params. It also draws a bottom divider line in onDraw while
 * the divider flag is set.
 */
package cn.branonex.financial_v2.widget.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.branonex.financial_v2.R;

/**
 * The screens' toolbar: a support Toolbar with a centred title, custom views placed by gravity
 * and a hairline divider along its bottom edge (hidden until setDividerVisibility(View.VISIBLE)).
 */
public class ClToolbar extends Toolbar {

    private final Paint dividerPaint = new Paint();
    private boolean dividerVisible;
    private TextView middleTitleView;

    public ClToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        dividerPaint.setColor(ContextCompat.getColor(context, R.color.cl_toolbar_divider));
        // The stroke is half the display density in pixels but never under 1 px: density 3.0 gives
        // 1.5 px, density 1.0 gives 1 px.
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density / 2));
        // A ViewGroup skips onDraw by default; without this the divider would never be drawn.
        setWillNotDraw(false);
    }

    public void setDividerVisibility(int visibility) {
        // Any value other than VISIBLE hides the divider, INVISIBLE and GONE alike.
        dividerVisible = visibility == View.VISIBLE;
        invalidate();
    }

    public void setMiddleTitle(CharSequence title) {
        // The title view is made on the first call and reused after that, so repeated calls only
        // change its text.
        if (middleTitleView == null) {
            middleTitleView = new TextView(getContext());
            middleTitleView.setSingleLine(true);
            middleTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.cl_toolbar_title));
            middleTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            addView(middleTitleView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        middleTitleView.setText(title);
    }

    /**
     * Adds a view to the toolbar on the side that gravity names (Gravity.START, END or
     * CENTER_HORIZONTAL).
     */
    public void addCustomView(View view, int gravity) {
        addView(view, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dividerVisible) {
            // The line is drawn half a stroke above the bottom so the whole stroke stays inside
            // the view: a height of 56 with a 1.5 px stroke draws at y 55.25.
            float y = getHeight() - dividerPaint.getStrokeWidth() / 2;
            canvas.drawLine(0, y, getWidth(), y, dividerPaint);
        }
    }
}
