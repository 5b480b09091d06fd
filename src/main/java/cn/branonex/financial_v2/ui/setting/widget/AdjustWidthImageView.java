/*
 * An ImageView that, once it has a drawable, measures to a width set from outside through
 * setWinWidthPix and a height that keeps the drawable's aspect ratio. Until setWinWidthPix is
 * called that width is 0, so the view measures 0 by 0.
 */
package cn.branonex.financial_v2.ui.setting.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdjustWidthImageView extends ImageView  {
    int imageWidth = 0 ;
    int imageHeight = 0 ;
    int winWidthPix= 0 ;

    public AdjustWidthImageView(Context context) {
        super(context);
    }

    public AdjustWidthImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AdjustWidthImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Drawable drawable = getDrawable();
        if (drawable != null)
        {
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
            // The rate is height over width. A 200 by 100 drawable with winWidthPix 1080 gives a
            // rate of 0.5 and measures 1080 by 540.
            float rate = imageHeight * 1.0f / imageWidth ;
            // ImageView still measures normally first. The setMeasuredDimension call that follows
            // replaces what it recorded.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(winWidthPix , Math.round(rate * winWidthPix) );
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setWinWidthPix(int winWidthPix) {
        this.winWidthPix = winWidthPix;
    }
}
