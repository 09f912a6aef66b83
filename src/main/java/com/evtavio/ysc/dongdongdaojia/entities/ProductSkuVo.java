/*
 * Serializable SKU row with prices and id as strings and stock as an int.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

import java.io.Serializable;

public class ProductSkuVo implements Serializable {
	public String SalePrice;
	public String CostPrice;
	public String Id;
	public int Stock;	
}
