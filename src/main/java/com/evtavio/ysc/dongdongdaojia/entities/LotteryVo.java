/*
 * Plain holder for a lottery entry; every field is a string except the integer Type.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

/**抽奖实体*/
public class LotteryVo {
    public String Integral;
    public String Content;
    public String Name;
    public String Times;
    public int Type;
}
