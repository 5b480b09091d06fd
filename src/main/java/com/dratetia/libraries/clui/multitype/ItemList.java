package com.dratetia.libraries.clui.multitype;

import java.util.ArrayList;

/**
 * 支持多类型混合加载的数据集
 *
 */
public class ItemList extends ArrayList<Object> {
}
