package com.evtavio.ysc.dongdongdaojia.widgets.product;

/**
 * 选择值改变回调事件
 */
public interface OnStandardValueChangedEvent {

    /**
     * 值改变时回调
     *
     * @param id 改变了的Id
     */
    void OnChanged(String id);
}
