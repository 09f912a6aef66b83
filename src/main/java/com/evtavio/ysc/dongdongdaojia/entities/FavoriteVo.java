/*
 * Favorited product; the prices are boxed Doubles and may be null, while IsSelected starts false.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

public class FavoriteVo {
	public String ProductId;
	public String ProductName;
	public String ProductImage;
	public Double MarketPrice;
	public Double RankPrice;
	public String FavoriteId;
	public String StoreId;
	public Boolean IsSelected = false;
}
