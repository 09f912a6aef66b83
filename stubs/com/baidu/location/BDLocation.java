// Stand-in for the Baidu location SDK's BDLocation: a fix (type, coordinates); address texts are empty (no geocoding).
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private int locType;
    private double latitude;
    private double longitude;
    private final Address address = new Address();

    public int getLocType() { return locType; }
    void setLocType(int locType) { this.locType = locType; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public Address getAddress() { return address; }
    public String getAddrStr() { return address.address; }
    /**
     * Always empty here, even when addresses are requested; the real SDK fills these from its
     * geocoding.
     */
    public String getCity() { return ""; }
    public String getProvince() { return ""; }
    public String getLocationDescribe() { return ""; }
}
