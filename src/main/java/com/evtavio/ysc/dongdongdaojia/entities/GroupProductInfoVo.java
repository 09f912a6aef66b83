/*
 * Product data for a group-buy activity: prices and stock as strings, two support flags, and
 * picture, attribute and SKU collections. All collections and defaultSku are created on
 * construction, so they start non-null.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

import java.util.ArrayList;
import java.util.List;

public class GroupProductInfoVo {
	public  String ProductId;
	public  String DefaultImage;
	public  String ProductImages;
	public  String CostPrice;
	public  String SalePrice;
	public  String Stock;
	public  String PromotionInfo;
	public  boolean IsSupportPodrequest;
	public  boolean IsSupportTakeOnStore;
	public  String ActivityStock;
	public  String ConsultationCount;
	public  String  ReviewCount;
	/**
	 * Collections and the default SKU start empty rather than null.
	 */
	public List<String> productpics = new ArrayList<String>();
	public ArrayList<GroupSkuItemVo> skuItems = new ArrayList<GroupSkuItemVo>();
	public ArrayList<GroupSkus> skus = new ArrayList<GroupSkus>();
   public GroupSkuVo defaultSku = new GroupSkuVo();
}
