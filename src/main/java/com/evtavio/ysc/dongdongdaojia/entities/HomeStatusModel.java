/*
 * Home-screen status returned with an optional store id and message. The constants are the status
 * strings Status is compared against; LocationUpdateBroadcastReceiver skips its location check
 * when the stored status equals STATUS_PALTFORM.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

public class HomeStatusModel {
    public static final String STATUS_STORELIST = "storeList";
    /**
     * Compared with the stored home status to skip location refresh.
     */
    public static final String STATUS_PALTFORM = "platform";
    public static final String STATUS_NOLATLNG = "noLatLng";
    public static final String STATUS_NOTHING = "nothing";
    public static final String STATUS_ERROR = "error";
    public static final String STATUS_NOSTORETOPLATFORM = "noStoreToPlatform";
    public static final String STATUS_GOTOSTORE = "goToStore";

    public String Status;
    public String StoreId;
    public String Message;
}
