/*
 * Single-method callback that hands its implementer an int index.
 */
package com.evtavio.ysc.dongdongdaojia.widgets.product;

/**
 * 移动到指定父Item,
 */
public interface OnPageMoveEvent {
    void OnMove(int index);

}
