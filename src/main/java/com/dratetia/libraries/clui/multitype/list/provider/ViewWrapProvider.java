/*
 * Gives subclasses two helpers. wrap places a view in a fresh RelativeLayout that becomes a
 * RecyclerView row, and addToLayout adds a view to such a layout with RelativeLayout params. Both
 * take sizes from layoutFlags, where bit 1 means match_parent width and bit 2 means match_parent
 * height.
 */
package com.dratetia.libraries.clui.multitype.list.provider;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dratetia.libraries.clui.multitype.ItemViewProvider;

/**
 * # Wrap `View` 到 `RelativeLayout` 中，作为 `RecyclerView.ViewHolder` 的 itemView。
 */

abstract class ViewWrapProvider<T, H extends RecyclerView.ViewHolder>
        extends ItemViewProvider<T, H> {

    /**
     * 位 1：宽度 match_parent；位 2：高度 match_parent。
     */
    public final int layoutFlags = 1;

    /**
     * The MarginLayoutParams constructor keeps margins as well as size; the plain constructor
     * keeps only width and height.
     */
    public static RelativeLayout.LayoutParams toRelativeParams(ViewGroup.LayoutParams layoutParams) {
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            return new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParams);
        } else {
            return new RelativeLayout.LayoutParams(layoutParams);
        }
    }

    View wrap(Context context, View view) {
        // The view is detached first because addView throws IllegalStateException for a view that
        // already has a parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        RelativeLayout relativeLayout = new RelativeLayout(context);
        // With layoutFlags 1: 1 & 1 is 1, giving MATCH_PARENT width, and 1 & 2 is 0, giving
        // WRAP_CONTENT height. Rows span the list's width and fit their content's height.
        int width = (layoutFlags & 1) == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = (layoutFlags & 2) == 2 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        // RecyclerView.LayoutParams are used because the RelativeLayout becomes a direct child of
        // the RecyclerView.
        relativeLayout.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        addToLayout(relativeLayout, view);
        return relativeLayout;
    }

    void addToLayout(RelativeLayout relativeLayout, View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        RelativeLayout.LayoutParams relativeParams;
        // A view without params gets its size from the flags.
        if (layoutParams == null) {
            int width = (layoutFlags & 1) == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = (layoutFlags & 2) == 2 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            relativeParams = new RelativeLayout.LayoutParams(width, height);
        } else {
            // Existing params are changed in place: width becomes match_parent while bit 1 is set,
            // and height is kept.
            if ((layoutFlags & 1) == 1) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
                relativeParams = toRelativeParams(layoutParams);
            } else {
                // Params that are already RelativeLayout params are reused as they are, so the
                // view's own layout rules survive.
                relativeParams = (RelativeLayout.LayoutParams) layoutParams;
            }
        }
        // No detach happens here, so callers must first remove the view from any old parent.
        relativeLayout.addView(view, relativeParams);
    }
}
