/*
 * Shows one caller-supplied footer view inside a RelativeLayout row built by wrap. A view can have
 * only one parent, so each bind moves the footer view into the holder being bound, detaching it
 * from any previous parent first. All footer holders therefore share the single footer view.
 */
package com.dratetia.libraries.clui.multitype.list.provider;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dratetia.libraries.clui.multitype.list.item.FootItem;

/**
 * 列表底部 footer 的 Provider
 */
public class FootProvider extends ViewWrapProvider {

    /**
     * Set it through setFooterView before the first footer row is created, because wrap
     * dereferences it.
     */
    private View footerView;

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object item) {
        bindFooter((FooterHolder) holder, (FootItem) item);
    }

    @Override
    protected RecyclerView.ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return createFooterHolder(inflater, parent);
    }

    protected FooterHolder createFooterHolder(LayoutInflater inflater, ViewGroup parent) {


        return new FooterHolder(wrap(parent.getContext(), footerView));
    }

    protected void bindFooter(FooterHolder holder, FootItem item) {
        // 一个 view 只能添加到一个 ViewGroup
        RelativeLayout footer = (RelativeLayout) holder.itemView;
        // If this row already owns the view, nothing changes; this avoids a remove and re-add on
        // every rebind.
        if (footerView.getParent() != footer) {
            if (footerView.getParent() != null) {
                ((ViewGroup) footerView.getParent()).removeView(footerView);
            }
            addToLayout(footer, footerView);
        }
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }


    public static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }
}
