/*
 * Has no fields; an instance made by its empty constructor signals by its type alone.
 */
package com.evtavio.ysc.dongdongdaojia.events;

/**
 * 评价订单成功事件
 */
public class ReviewOrderSuccessEvent {
    public ReviewOrderSuccessEvent()
    {

    }
}
