/*
 * Draws itself entirely in onDraw from the current size, so it fits whatever width and height the
 * layout gives. setPrimaryText stores the text and invalidates to trigger a redraw. The paints and
 * path are kept as fields and reset on each draw instead of being allocated every frame.
 */
package cn.branonex.financial_v2.ui.tab_loan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * A corner label: a red triangle filling the view's top-right half, with a short white text
 * (such as "热门") written along its diagonal.
 */
public class TriangleLabelView extends View {

    private final Paint trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private String primaryText;

    public TriangleLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trianglePaint.setColor(Color.parseColor("#FF3939"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setPrimaryText(String text) {
        primaryText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The triangle's corners are top-left, top-right and bottom-right, so its diagonal runs
        // from the top-left to the bottom-right corner.
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, trianglePaint);
        if (!TextUtils.isEmpty(primaryText)) {
            // Text size is a quarter of the shorter side, e.g. 80 x 80 px gives 20 px. The canvas
            // turns 45 degrees clockwise around the centre, so the text runs along the diagonal.
            // Its baseline sits h/8 (10 px here) above the centre, which moves it toward the red
            // corner.
            textPaint.setTextSize(Math.min(w, h) / 4f);
            canvas.save();
            canvas.rotate(45, w / 2f, h / 2f);
            canvas.drawText(primaryText, w / 2f, h / 2f - h / 8f, textPaint);
            canvas.restore();
        }
    }
}
