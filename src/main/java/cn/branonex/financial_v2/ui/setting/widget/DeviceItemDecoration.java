/*
 * Draws 1-pixel #E8E8E8 dividers for a RecyclerView. getItemOffsets reserves the space, and
 * onDrawOver paints into it after the children are drawn, using the same positions. The first item
 * gets an extra full-width line above it. Inner dividers are inset, while the last drawn divider
 * spans the full width. When excludeLast is true, no divider goes under the final item, and the
 * full-width line moves to the item before it.
 */
package cn.branonex.financial_v2.ui.setting.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DeviceItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int dividerHeight;
    private boolean excludeLast;

    public DeviceItemDecoration() {
        divider = new ColorDrawable(Color.parseColor("#E8E8E8"));
        // The height is used directly as pixel bounds, not converted from dp.
        dividerHeight = 1;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

            // While an item is being removed its view can report RecyclerView.NO_POSITION (-1),
            // which matches none of the special cases below.
            final int position = lp.getViewAdapterPosition();

            // isLastDrawn marks the item whose bottom divider is full width. With 5 items that is
            // position 4, or position 3 when excludeLast is set.
            boolean isLastDrawn = position == parent.getAdapter().getItemCount() - 1 - (excludeLast ? 1 : 0);

            boolean isLast = position == parent.getAdapter().getItemCount() - 1;

            final int offsetLeft = child.getPaddingLeft();

            //for head
            if (position == 0) {
                // This fills the dividerHeight strip that getItemOffsets reserves above position
                // 0.
                divider.setBounds(child.getLeft(), child.getTop() - dividerHeight,
                        child.getRight(), child.getTop());
                divider.draw(c);
            }


            //paint item divider
            if (isLastDrawn) {
                //paint last item divider
                divider.setBounds(child.getLeft(), child.getBottom(),
                        child.getRight(), child.getBottom() + dividerHeight);
                divider.draw(c);
            } else if (excludeLast && isLast) {
                //do not paint
            } else {
                // Starting at the child's left padding lines inner dividers up with the item's
                // content rather than its edge.
                divider.setBounds(child.getLeft() + offsetLeft, child.getBottom(),
                        child.getRight(), child.getBottom() + dividerHeight);
                divider.draw(c);
            }
        }
    }



    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        final int position = lp.getViewAdapterPosition();
        boolean isLast = position == parent.getAdapter().getItemCount() - 1;
        if (position == 0) {
            // Position 0 needs room both for the top line and for its own bottom divider. These
            // offsets must match the bounds drawn in onDrawOver, or lines overlap the items.
            outRect.set(0, dividerHeight, 0, dividerHeight);
        } else if (excludeLast && isLast) {
            //not added divider
        } else {
            outRect.set(0, 0, 0, dividerHeight);
        }
    }
}
