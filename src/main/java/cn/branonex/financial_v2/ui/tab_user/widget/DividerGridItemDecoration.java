/*
 * Adds dividers or plain gaps between the cells of a grid-style RecyclerView. getItemOffsets
 * reserves space to the right and below each cell, and onDraw paints the divider drawable into
 * that space. The divider comes from the theme's list divider attribute or from the caller.
 * setItemGapSize switches to a fixed pixel gap drawn with a blank ColorDrawable. The span count
 * and the isLastRow/isLastColumn checks decide which edges of a cell get offsets.
 */
package cn.branonex.financial_v2.ui.tab_user.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * One-element attribute array, so index 0 in the Context constructor is the list divider.
     */
    private static final int[] ATTRS;
    static {
        ATTRS = new int[]{android.R.attr.listDivider};
    }

    /**
     * Painted by both draw passes; its intrinsic size sets the offsets unless a gap size is set.
     */
    private Drawable mDivider;
    /**
     * When null, offsets use the divider's intrinsic width and height; otherwise this value is
     * used on both the right and bottom edges.
     */
    private Integer mGapSize;

    public DividerGridItemDecoration(Context context) {
        // The TypedArray must be recycled after reading, which the next lines do once the drawable
        // has been taken.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        this.mDivider = a.getDrawable(0);
        a.recycle();
    }

    public DividerGridItemDecoration(Drawable divider) { this.mDivider = divider; }

    /**
     * Returns this for chaining and replaces any themed or supplied divider, so the gaps are
     * painted with a default ColorDrawable rather than the earlier drawable.
     */
    public DividerGridItemDecoration setItemGapSize(int gapSize) {
        mDivider = new ColorDrawable();
        mGapSize = gapSize;
        return this;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Horizontal strips are drawn first and vertical strips second, so a vertical strip is
        // painted over any place where the two overlap.
        this.drawHorizontal(c, parent);
        this.drawVertical(c, parent);
    }

    /**
     * Returns -1 for any other layout manager; both isLast checks then return false, so every cell
     * gets right and bottom offsets.
     */
    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return -1;
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip runs under the child from its left margin past its right margin by one
            // divider width, so it also fills the corner below the vertical strip. For example, a
            // child spanning 0 to 100 with no margins and a 2×2 divider gets bounds (0, bottom,
            // 102, bottom + 2).
            int left = child.getLeft() - params.leftMargin;
            int right = child.getRight() + params.rightMargin + this.mDivider.getIntrinsicWidth();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + this.mDivider.getIntrinsicHeight();
            this.mDivider.setBounds(left, top, right, bottom);
            this.mDivider.draw(c);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            // The strip sits just right of the child's right margin and is as tall as the child
            // plus its top and bottom margins, matching the right offset from getItemOffsets.
            int left = child.getRight() + params.rightMargin;
            int right = left + this.mDivider.getIntrinsicWidth();
            this.mDivider.setBounds(left, top, right, bottom);
            this.mDivider.draw(c);
        }
    }

    /**
     * In a grid or a vertical staggered grid, every spanCount-th item ends a column. With span 3,
     * positions 2, 5 and 8 match. In a horizontal staggered grid, positions from the last full
     * multiple of the span onward match instead.
     */
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int itemCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if ((pos + 1) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            } else {
                // Rounds itemCount down to a multiple of spanCount. With 7 items and span 3 this
                // gives 6, so only position 6 counts.
                itemCount = itemCount - itemCount % spanCount;
                if (pos >= itemCount) return true;
            }
        }
        return false;
    }


    /**
     * For GridLayoutManager both paths return false. In vertical staggered layouts, positions
     * past the last full row count. With 7 items and span 3 that is position 6. In horizontal
     * staggered layouts the (pos + 1) % spanCount rule applies.
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int itemCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if(layoutManager instanceof GridLayoutManager) {
            itemCount = itemCount - itemCount % spanCount;
            if(pos >= itemCount) {
                return false;
            }
        } else if(layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager)layoutManager).getOrientation();
            if(orientation == StaggeredGridLayoutManager.VERTICAL) {
                itemCount = itemCount - itemCount % spanCount;
                if(pos >= itemCount) {
                    return true;
                }
            } else if((pos + 1) % spanCount == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Span count and adapter size are read again for each item so the checks use the current
        // data.
        int spanCount = getSpanCount(parent);
        int itemCount = parent.getAdapter().getItemCount();
        // Checks run in order, so a cell counted as last row gets only a right offset, even if it
        // is also in the last column. A last-column cell gets only a bottom offset, and every
        // other cell gets both. With GridLayoutManager and span 3, position 2 gets only a bottom
        // offset and position 0 gets both.
        if (isLastRow(parent, itemPosition, spanCount, itemCount)) {
            if (mGapSize == null) {
                outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
            } else {
                outRect.set(0, 0, mGapSize, 0);
            }
        } else if (isLastColumn(parent, itemPosition, spanCount, itemCount)) {
            if (mGapSize == null) {
                outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, 0, mGapSize);
            }
        } else {
            if (mGapSize == null) {
                outRect.set(0, 0, mDivider.getIntrinsicWidth(), mDivider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, mGapSize, mGapSize);
            }
        }
    }
}
