/*
 * Shows one caller-supplied header view inside a RelativeLayout row built by wrap. Because a view
 * has only one parent, bind moves the header view into the holder being bound and detaches it from
 * any other parent. Every header holder therefore shares the single header view.
 */
package com.dratetia.libraries.clui.multitype.list.provider;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dratetia.libraries.clui.multitype.list.item.HeadItem;

/**
 * 列表顶部 header 的 Provider
 */
public class HeadProvider extends ViewWrapProvider {

    /**
     * Must be set through setHeaderView before the first create or bind, since both dereference
     * it.
     */
    private View headerView;

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object item) {
        bindHeader((HeaderHolder) holder, (HeadItem) item);
    }

    @Override
    protected RecyclerView.ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return createHeaderHolder(inflater, parent);
    }

    /**
     * wrap removes headerView from its current parent, so creating a second header holder takes
     * the view out of the first one.
     */
    protected HeaderHolder createHeaderHolder(LayoutInflater inflater, ViewGroup parent) {


        return new HeaderHolder(wrap(parent.getContext(), headerView));
    }

    protected void bindHeader(HeaderHolder holder, HeadItem item) {
        // 一个 view 只能添加到一个 ViewGroup
        RelativeLayout header = (RelativeLayout) holder.itemView;
        // An unchanged parent means the view is already in place, and skipping the re-add keeps
        // rebinding cheap.
        if (headerView.getParent() != header) {
            if (headerView.getParent() != null) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            addToLayout(header, headerView);
        }
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        HeaderHolder(View itemView) {
            super(itemView);
        }
    }
}
