/*
 * Plain holder for one points record: name, mark, time string and an integer point amount.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

public class PointVo {
    /**交易记录*/
    public String Name;
    public String Mark;
    public String HappendAt;
    public int Point;
}
