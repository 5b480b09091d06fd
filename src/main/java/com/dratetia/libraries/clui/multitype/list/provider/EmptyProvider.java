/*
 * Serves as the fallback provider. Its row is a bare View sized 0 by 0, so unmatched items take up
 * no space. bind casts the holder and item, then does nothing unless a subclass overrides
 * bindEmpty.
 */
package com.dratetia.libraries.clui.multitype.list.provider;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratetia.libraries.clui.multitype.ItemViewProvider;
import com.dratetia.libraries.clui.multitype.list.item.EmptyItem;

/**
 * 默认的 Provider, 当其他 Provider 找不到时使用
 *
 */
public class EmptyProvider extends ItemViewProvider {

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object item) {
        // The EmptyItem cast works because MultiTypeAdapter.wrapEmpty substitutes an EmptyItem
        // whenever the item's provider is an EmptyProvider.
        bindEmpty((EmptyHolder) holder, (EmptyItem) item);
    }

    @Override
    protected RecyclerView.ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return createEmptyHolder(inflater, parent);
    }

    protected EmptyHolder createEmptyHolder(LayoutInflater inflater, ViewGroup parent) {

        View view = new View(parent.getContext());
        // RecyclerView.LayoutParams with zero width and height collapses the row.
        view.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        return new EmptyHolder(view);
    }

    protected void bindEmpty(EmptyHolder holder, EmptyItem item) {
    }

    static class EmptyHolder extends RecyclerView.ViewHolder {
        EmptyHolder(View itemView) {
            super(itemView);
        }
    }
}
