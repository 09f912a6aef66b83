/*
 * Shipping address with contact, region and default-address fields, all strings except the
 * IsDefault flag.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

public class AddressModel {
    public String ShippingId;
    public String UserId;
    public String ShipTo;
    public String CellPhone;
    public String TelPhone;
    public String Address;
    public String Zipcode;
    public String RegionId;
    public boolean IsDefault;
    /**
     * 南山区/深圳市/广东省
     */
    public String RegionLocation;
    public String FullAddress;
    /**
     * Coordinates held as one string; nothing here parses them.
     */
    public String LatLng;
    public String FullRegionPath;
}
