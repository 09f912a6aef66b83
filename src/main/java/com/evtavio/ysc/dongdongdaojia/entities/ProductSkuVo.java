package com.evtavio.ysc.dongdongdaojia.entities;

public class ProductSkuVo {
	public String SalePrice;
	public String CostPrice;
	public String Id;
	/**
	 * Stock is an int, while the prices are strings.
	 */
	public int Stock;	
}
