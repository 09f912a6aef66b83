/*
 * Serializable coordinates plus city and area ids; StoreModel holds one as Position.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

import java.io.Serializable;

//地址信息
public class Location implements Serializable {
    public double Latitude;
    public double Longitude;
    public String CityId;
    public String AreaId;
}
