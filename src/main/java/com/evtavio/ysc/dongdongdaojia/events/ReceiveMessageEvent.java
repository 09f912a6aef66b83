/*
 * Has no data, so its type alone is the signal; GTPushIntentService posts it after it saves a
 * pushed message.
 */
package com.evtavio.ysc.dongdongdaojia.events;

/**
 * 接收消息事件
 */
public class ReceiveMessageEvent {
    public ReceiveMessageEvent() {
    }
}
