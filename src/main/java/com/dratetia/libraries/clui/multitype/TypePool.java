package com.dratetia.libraries.clui.multitype;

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
public interface TypePool {


    /**
     * 注册类型
     *
     */
    void register(Class<?> clazz, ItemViewProvider provider);


    /**
     * 获取指定[Class]在列表中的 index , 如果不存在则为 -1 。
     *
     * 返回对应一个类型的 index 号。
     * 你可以重写该方法来实现更高级的匹配算法。
     *
     * 注意：
     * 返回的 index 号应该是连续的，ViewType 和之后 getProvider 使用的 index 也是基于该方法。
     */
    int indexOf(Class<?> clazz);

    /**
     * 根据 type 获取对应的 Provider 。
     */
    ItemViewProvider getProvider(int type);

    /**
     * 根据 class 获取对应的 Provider 。
     * < 注意：
     * Provider 可能为 `null` 。
     */
    <T extends ItemViewProvider> T getProvider(Class<?> clazz);

}
