package com.evtavio.ysc.dongdongdaojia.entities;

/**
 * Full SKU record for a group-buy product; every field, including prices, stock levels and weight,
 * is a string.
 */
public class GroupSkuVo {
	public String SkuId;
    public String ProductId;
    public String MemberPrices;
    public String SKU;
    public String SalePrice;
    public String CostPrice;
    public String Stock;
    public String StoreStock;
    public String WarningStock;
    public String FreezeStock;
    public String MaxStock;
    public String Weight;
    public String ImageUrl;
    public String ThumbnailUrl40;
    public String ThumbnailUrl410;
}
