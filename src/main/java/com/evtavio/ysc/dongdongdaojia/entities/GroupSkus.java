package com.evtavio.ysc.dongdongdaojia.entities;

/**
 * Per-SKU activity pricing and stock, all held as strings.
 */
public class GroupSkus {

	public  String SkuId;
	public  String ActivityPrice;
	public  String ImageUrl;
	public  String Stock;
	public  String BoughtCount;
	public  String WarningStock;
	public  String ActivityStock;
	public  String SKU;
	public  String Weight;
	public  String  SalePrice;
}
