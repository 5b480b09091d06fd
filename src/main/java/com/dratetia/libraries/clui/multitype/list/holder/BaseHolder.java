package com.dratetia.libraries.clui.multitype.list.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 默认的Holder，没有进行任何重写
 *
 */
public class BaseHolder extends RecyclerView.ViewHolder {

    /**
     * Passes the item view on to RecyclerView.ViewHolder, which refuses null.
     */
    protected BaseHolder(View itemView) {
        super(itemView);
    }
}
