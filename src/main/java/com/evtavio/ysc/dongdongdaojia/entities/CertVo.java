/*
 * Shopping-cart line combining product, SKU, store and supplier data. Prices, points and totals
 * are strings, while Quantity, Stock, CostPrice and the status fields are ints. SendGifts lists
 * the gifts attached to the line.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

import java.util.List;

public class CertVo {
	public String Name;
	public String ProductId;
	public String Image;
	public String Point;
	public String Price;
	public String SubPointTotal;
	public int Quantity;
	/**
	 * New lines start selected.
	 */
	public boolean Selected = true;
	public String SkuId;
	public String SkuContent;
	public int Stock;
	public String StoreId;
	public String StoreName;
	public boolean IsValid;
	public String Total;
	/**
	 * Defaults to 0 when not set.
	 */
	public int Type = 0;
	public boolean HasStore;
	public boolean HasEnoughStock;
	public int StoreStatus;
	public int SupplierId;
	public String SupplierName;
	public boolean IsMobileExclusive;
	public int CostPrice;
	public List<GiftModel>	 SendGifts;
}
