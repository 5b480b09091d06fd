package com.dratetia.libraries.clui.multitype.list.item;

/**
 * 列表底部 footer 的数据项
 */
public class FootItem {
}
