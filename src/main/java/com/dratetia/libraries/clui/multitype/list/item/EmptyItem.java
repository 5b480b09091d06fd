package com.dratetia.libraries.clui.multitype.list.item;

/**
 * 空白显示的数据项
 */
public class EmptyItem {
}
