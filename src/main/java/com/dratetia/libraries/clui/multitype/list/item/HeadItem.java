package com.dratetia.libraries.clui.multitype.list.item;

/**
 * 列表顶部 header 的数据项
 */
public class HeadItem {

}
