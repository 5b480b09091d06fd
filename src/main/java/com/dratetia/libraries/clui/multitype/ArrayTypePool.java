/*
 * Keeps two parallel lists, classes and providers, in which a class's index serves as both its
 * view type and the index of its provider. register either appends a new class or replaces the
 * provider of one already registered, so the indices stay stable and contiguous. indexOf tries an
 * exact match first, then the first registered supertype or interface. getProvider(Class) falls
 * back to the EmptyItem provider when neither kind of match succeeds.
 */
package com.dratetia.libraries.clui.multitype;

import android.util.Log;

import com.dratetia.libraries.clui.multitype.list.item.EmptyItem;

import java.util.ArrayList;

/**
 * 类型池的基类。
 * <p>
 * 用来保存类型，同时管理着类的形与多类间的关系。
 * 你可以复写该类来自定义你的类型匹配算法。
 * <p>
 * 默认的算法与保存都在 [indexOf] 中实现。
 * <p>
 *
 */

public final class ArrayTypePool implements TypePool {

    private final String tag = ArrayTypePool.class.getSimpleName();

    /**
     * Element i of classes belongs with element i of providers, so both lists must stay the same
     * length; register is the only method that writes them.
     */
    private ArrayList<Class<?>> classes;
    private ArrayList<ItemViewProvider> providers;

    public ArrayTypePool() {
        classes = new ArrayList<>();
        providers = new ArrayList<>();
    }

    /**
     * 注册对应类型的 provider
     *
     * @param clazz
     */
    @Override
    public void register(Class<?> clazz, ItemViewProvider provider) {
        if (!classes.contains(clazz)) {
            this.classes.add(clazz);
            this.providers.add(provider);
        } else {
            // Replacing in place keeps the earlier index, so any view types already handed out
            // still point at the right slot.
            int index = this.classes.indexOf(clazz);
            this.providers.set(index, provider);
            Log.w(tag, "You have registered the " + clazz.getSimpleName()
                    + " type. It will override the original provider.");
        }
    }

    /**
     * [indexOf] 实现查找 Class 位置列举方法
     *
     */
    @Override
    public int indexOf(Class<?> clazz) {
        int index = classes.indexOf(clazz);
        if (index < 0) {
            // Registration order decides the match. For example, with [EmptyItem, Number]
            // registered, indexOf(Integer.class) finds no exact entry, and this loop returns 1.
            for (int i = 0; i < classes.size(); i++) {
                if (classes.get(i).isAssignableFrom(clazz)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public ItemViewProvider getProvider(int type) {
        // A type past the end yields null rather than throwing.
        return type < providers.size() ? providers.get(type) : null;
    }

    @Override
    public <T extends ItemViewProvider> T getProvider(Class<?> clazz) {
        int index = indexOf(clazz);
        if (index < 0) {
            return (T) getProvider(indexOf(EmptyItem.class));
        } else {
            return (T) getProvider(index);
        }
    }
}
