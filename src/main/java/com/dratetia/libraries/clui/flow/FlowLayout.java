/*
 * ViewGroup that wraps its children into lines. onMeasure measures each visible child against the
 * full width, adds margins, and starts a new line whenever the next child would overflow the width
 * inside padding. onLayout repeats the same test so children land where they were counted, then
 * offsets each one vertically by its gravity. GONE children take no space. Children always carry
 * FlowLayout.LayoutParams, whose gravity stays NO_GRAVITY (top) unless setGravity is called, since
 * the XML constructor doesn't read one.
 */
package com.dratetia.libraries.clui.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new line when the next child no longer fits.
 * Within a line a child sits at the top, or where its LayoutParams gravity puts it (center_vertical
 * or bottom).
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // UNSPECIFIED width means no limit, so everything stays on one line; otherwise the limit
        // is the spec size minus horizontal padding.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // widthUsed is 0, so each child may take the whole width, and a child wider than the
            // line still gets a line of its own.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child wraps only when the line already holds something, so a line's first child is
            // kept even if it overflows. Example: limit 300, widths 120, 120, 120 and heights 40,
            // 50, 30. The third child would make 360, so line one ends at width 240 and height 50,
            // and line two is 120 by 30.
            if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // Closes the last line: in the example, used width 240 and total height 50 + 30 = 80,
        // before padding is added.
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;

        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = totalHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the content size under UNSPECIFIED, uses the spec size under EXACTLY
        // and caps at it under AT_MOST.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge in this view's own coordinates; x starts at paddingLeft, so x + childWidth >
        // maxRight is the same test as onMeasure's against maxLineWidth.
        int maxRight = r - l - getPaddingRight();
        int lineStart = 0;
        int top = getPaddingTop();
        while (lineStart < getChildCount()) {
            // find the children of this line and its height
            int x = getPaddingLeft();
            int lineHeight = 0;
            int lineEnd = lineStart;
            // First pass finds where the line ends and its tallest child with margins. The first
            // visible child is never broken off, so lineEnd always moves past lineStart and the
            // outer loop ends; trailing GONE children are simply skipped to the end.
            for (; lineEnd < getChildCount(); lineEnd++) {
                View child = getChildAt(lineEnd);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                if (x > getPaddingLeft() && x + childWidth > maxRight) {
                    break;
                }
                x += childWidth;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            // Second pass places the children from lineStart up to lineEnd, starting again at the
            // left padding edge.
            x = getPaddingLeft();
            for (int i = lineStart; i < lineEnd; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int childTop = top + lp.topMargin;
                // space is the free height left for this child in the line. Example: line height
                // 50 and a 30-high child with no margins give 20, so center_vertical moves it down
                // 10 and bottom down 20; any other gravity keeps it at the top.
                int space = lineHeight - child.getMeasuredHeight() - lp.topMargin - lp.bottomMargin;
                int vertical = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                if (vertical == Gravity.CENTER_VERTICAL) {
                    childTop += space / 2;
                } else if (vertical == Gravity.BOTTOM) {
                    childTop += space;
                }
                int childLeft = x + lp.leftMargin;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                x += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            // Lines stack with no gap; the next line starts just below this line's tallest child.
            top += lineHeight;
            lineStart = lineEnd;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false for other params makes addView convert them through
        // generateLayoutParams, so the casts in onMeasure and onLayout hold.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins are kept when the source has them; gravity isn't copied, so it starts as
        // NO_GRAVITY.
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {

        /**
         * Only the vertical part is read, through VERTICAL_GRAVITY_MASK; horizontal gravity has no
         * effect.
         */
        private int gravity = Gravity.NO_GRAVITY;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }
    }
}
