/*
 * Group-buy activity detail with string-typed prices, counts and times. It nests one product-info
 * object and a list of open groups, both created on construction so they start non-null.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

import java.util.ArrayList;

public class GroupDetailVo {
	public String ActivityId;
	public String ActivityImage;
	public String ProductId;
	public String ProductName;
	public String StartTime;
	public String EndTime;
	public String SalePrice;
	public String FightPrice;
	public String MaxJoinCount;
	public String RemainTime;
	public String SupplierName;
	public String LimitedHour;
	public String MaxCount;
	public String Status;
	public String StatusText;
	public String GroupCounts;
	/**
	 * Starts as an empty object rather than null, so callers can read it before it is filled.
	 */
	public GroupProductInfoVo  productInfo = new GroupProductInfoVo();
	public ArrayList<GroupItemVo> groupItems = new ArrayList<GroupItemVo>();
	public String  ShowPrice;
}
