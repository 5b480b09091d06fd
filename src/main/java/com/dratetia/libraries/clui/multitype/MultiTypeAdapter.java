package com.dratetia.libraries.clui.multitype;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dratetia.libraries.clui.multitype.list.item.EmptyItem;
import com.dratetia.libraries.clui.multitype.list.provider.EmptyProvider;
import com.dratetia.support.util.debug.DebugUtils;

/**
 * 一个列表中同时展示多个类型的 item 的 Adapter 基类。
 *
 */

public abstract class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements TypePool {

    /**
     * 类型池。存放包含所有类型的信息。
     */
    protected TypePool typePool;

    /**
     * 用来实例化item布局的实例化器
     * Holds on to a single {@link LayoutInflater} which in turn keeps a
     * reference to the {@link Context} it was created from.
     */
    protected LayoutInflater inflater;

    public MultiTypeAdapter() {
        this(new ArrayTypePool());
    }

    /**
     * EmptyItem is registered before anything else so that indexOf and getProvider always have a
     * fallback type. In ArrayTypePool that is index 0.
     */
    public MultiTypeAdapter(TypePool typePool) {
        this.typePool = typePool;

        register(EmptyItem.class, new EmptyProvider());
    }

    /**
     * 返回指定 [item] 的 [Class] 。如需使用几个不同的类具有相同类型的分类，考虑返回一个接口 [Class] 。
     * 若要改变某个的 [Class] ，需要重写该方法。
     * # Sample
     * 两个扩展自 A 类的 B 和 C 类需要使用相同的 [TypePool] 的分类。
     * 可以创建一个 D 接口，并在 B 和 C 类中实现。
     * 在 Adapter 中复写该方法, 如果 item 是 B 或 C 类返回 D 类的 [Class] ，这样就可以分类到相同的 type 中。
     */
    public Class getItemClass(Object item) {
        return item.getClass();
    }

    /**
     * Empty Wrapper 。
     */
    public Object wrapEmpty(Object item) {
        // Items whose class resolves to EmptyProvider, registered or not, are replaced by a new
        // EmptyItem. This lets EmptyProvider's cast to EmptyItem succeed.
        if (getProvider(getItemClass(item)) instanceof EmptyProvider) {
            return new EmptyItem();
        } else {
            return item;
        }
    }

    /**
     * Return the view type of the item at <code>position</code> for the purposes
     *
     */
    @Override
    public int getItemViewType(int position) {
        // The view type is the pool index, so getProvider(viewType) in onCreateViewHolder returns
        // the same provider.
        return indexOf(getItemClass(getItem(position)));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Created once from the first parent's context and reused for every later holder.
        if (null == this.inflater) {
            this.inflater = LayoutInflater.from(parent.getContext());
        }
        return getProvider(viewType).create(inflater, parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The lookup repeats getItemViewType. Then adapter is set on the provider before every
        // bind, so bind can reach this adapter.
        ItemViewProvider provider = getProvider(indexOf(getItemClass(getItem(position))));
        provider.adapter = this;
        provider.bind(holder, wrapEmpty(getItem(position)));
    }

    public abstract Object getItem(int position);

    ////////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    public void register(Class<?> clazz, ItemViewProvider provider) {
        typePool.register(clazz, provider);
    }

    @Override
    public int indexOf(Class<?> clazz) throws UnregisteredTypeException {
        int index = typePool.indexOf(clazz);
        // In debug builds an unregistered class throws at once. Otherwise the row falls back to
        // the EmptyItem type.
        if (index < 0) {
            if (DebugUtils.isDebug()) {
                throw new UnregisteredTypeException(clazz);
            } else {
                return typePool.indexOf(EmptyItem.class);
            }
        }
        return index;
    }

    @Override
    public ItemViewProvider getProvider(int type) {
        return typePool.getProvider(type);
    }

    @Override
    public <T extends ItemViewProvider> T getProvider(Class<?> clazz) {
        return typePool.getProvider(clazz);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

        // Any Throwable from a provider's recycle is swallowed, so it never reaches RecyclerView.
        try {
            ItemViewProvider provider = getProvider(holder.getItemViewType());
            provider.recycle(holder);
        } catch (Throwable ignored) {
            // 不处理
        }
    }

}
