/*
 * Holds one group-buy detail, as listed in MyGroupListVo, with product, price, status and time
 * fields kept as strings, so prices need parsing before arithmetic. members starts as an empty
 * list of MyGroupMemberListVo, and RemainTime is the only integer field.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

import java.util.ArrayList;

/**拼团详情*/
public class MyGroupDetailVo {
    public String ActivityId;
    public String ActivityImage;
    public String ProductName;
    public String ProductImage;
    public String ProductId;
    public String MaxJoinCount;
    public String StartTime;
    public String EndTime;
    public String CreateTime;
    public String GroupStatus;
    public String GroupStatusText;
    public String GroupId;
    public String SalePrice;
    public String FightPrice;
    public String IsGroupMaster;
    public String OrderId;
    public String Status;
    public String StatusText;
    public ArrayList<MyGroupMemberListVo> members=new ArrayList<>();
    public int RemainTime;
    public String LimitedHour;
}
