/*
 * Holds one product count, fixed at construction and read back through getCount.
 */
package com.evtavio.ysc.dongdongdaojia.events;

/**
 * 购物车改变事件
 */
public class CertChangeEvent {
    private int productCount;
    public CertChangeEvent(int _count){
        productCount=_count;
    }

    public int getCount()
    {
        return this.productCount;
    }
}
