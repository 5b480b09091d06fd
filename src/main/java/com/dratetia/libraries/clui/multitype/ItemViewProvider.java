package com.dratetia.libraries.clui.multitype;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Item View 与类型的适配器。
 * <p>
 * 用来创建每个类型 item view 的视图元素并完成数据绑定。
 * <p>
 *
 */


public abstract class ItemViewProvider<C, V extends RecyclerView.ViewHolder> {


    /**
     * Null until MultiTypeAdapter binds an item with this provider. After that it is set before
     * each bind.
     */
    protected MultiTypeAdapter adapter;


    /**
     * 返回一个类型的ViewHolder
     *
     * @param inflater
     * @param parent
     * @return
     */
    protected abstract V create(LayoutInflater inflater, ViewGroup parent);

    protected abstract void bind(V holder, C item);

    /**
     * No-op by default. Called from MultiTypeAdapter.onViewRecycled.
     */
    protected void recycle(V holder) {
    }

}
