package com.dratetia.libraries.clui.multitype.list.holder;

import android.support.v7.widget.RecyclerView;

/**
 * 默认的Holder，没有进行任何重写
 *
 */
public class BaseHolder extends RecyclerView.ViewHolder {

    /**
     * Passes null as the item view to RecyclerView.ViewHolder.
     */
    protected BaseHolder() {
        super(null);
    }
}
