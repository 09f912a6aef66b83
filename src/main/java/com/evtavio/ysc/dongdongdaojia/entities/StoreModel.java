/*
 * Serializable store record with location, delivery and pickup flags, opening times and nested
 * activity, marketing and product lists, all of which start null. Java serialization of a
 * StoreModel succeeds only if every object it holds, such as Location, ActivityModel, ProductVo
 * and the UrlModel entries, is serializable too.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

import java.io.Serializable;
import java.util.List;

/**店铺Vo*/
public class StoreModel implements Serializable {
    public boolean isStretchActivities;
    public int StoreStatus;//营业状态
    /**
     * Position carries its own latitude and longitude beside the separate Latitude and Longitude
     * fields below; nothing here keeps the two in step.
     */
    public Location Position;
    public List<ActivityModel> Activities;
    public List<AppHomeTopic.UrlModel>  Marktings;
    public List<ProductVo> ProductList;
    public int Total;
    public String OnSaleNum;//在售商品数量
    /**
     * 店铺ID
     */
    public String StoreId;
    /**
     * 店铺名称
     */
    public String StoreName;
    /**
     * 店铺图标
     */
    public String StoreLogo;
    public String StoreFreight;
    public String ActivityCount;
    public double Latitude;
    public double Longitude;
    public String FullRegionPath;
    /**
     * Prices, dates and times in these fields are strings, so comparing or computing with them
     * needs parsing first.
     */
    public String MinOrderPrice;
    public String OpenStartDate;
    public String OpenEndDate;
    public String CloseStartTime;
    public String CloseEndTime;
    public boolean IsPickeupInStore;// 是否门店自提
    public boolean IsStoreDelive;// 是否配送
    public boolean IsSupportExpress;// 快递
    public boolean IsOpen;//店铺是否开业
    public boolean IsInServiceArea;//店铺是否在配送范围内
    /**
     * 店铺地址
     */
    public String Address;
    public String Distance;//距离
    public String AddressSimply;//简短地址
}
