package com.evtavio.ysc.dongdongdaojia.widgets.product;

/**
 * 历史关键字点击回调函数
 */
public interface OnHistoryClickEvent {

    /**
     * 指定位置点击回调
     *
     * @param key   点击关键字
     * @param index 点击位置
     */
    void OnClick(String key, int index);
}
