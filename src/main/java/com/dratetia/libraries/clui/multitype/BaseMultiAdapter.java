/*
 * Adds a typed item list and registers footer and header providers in the constructor. With the
 * default pool this runs after the superclass registers EmptyItem, so the types are EmptyItem 0,
 * FootItem 1 and HeadItem 2.
 */
package com.dratetia.libraries.clui.multitype;

import com.dratetia.libraries.clui.multitype.list.item.EmptyItem;
import com.dratetia.libraries.clui.multitype.list.item.FootItem;
import com.dratetia.libraries.clui.multitype.list.item.HeadItem;
import com.dratetia.libraries.clui.multitype.list.provider.FootProvider;
import com.dratetia.libraries.clui.multitype.list.provider.HeadProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个列表中同时展示多个类型的 item 的 Adapter 类。
 *
 */


public abstract class BaseMultiAdapter<T> extends MultiTypeAdapter {

    protected List<T> items = new ArrayList<T>();
    private EmptyItem emptyItem = new EmptyItem();

    public BaseMultiAdapter() {
        super();
        // Registering a class again later replaces this provider but keeps index 1.
        register(FootItem.class, new FootProvider());
        register(HeadItem.class, new HeadProvider());
    }


}
