/*
 * Keeps its own ItemList as the adapter's data, so item lookups and the count come straight from
 * that list, while setItems copies new entries into it and triggers a full refresh.
 */
package cn.branonex.financial_v2.base;

import com.dratetia.libraries.clui.multitype.ItemList;
import com.dratetia.libraries.clui.multitype.MultiTypeAdapter;
import com.dratetia.support.common.check.ObjectChecker;

/**
 * 这个MultiTypeAdapter比较简单
 * 实现的基本功能
 * 添加Item类型，如果有其他的特殊个性功能就自己去实现
 */
public class SimpleMultiAdapter extends MultiTypeAdapter {

    private ItemList items = new ItemList();

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ItemList getItems() {
        return items;
    }

    /**
     * Null or empty input is ignored, so the current items stay and no refresh is sent.
     */
    public void setItems(ItemList items) {
        if(ObjectChecker.isNull(items) || items.isEmpty()) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
