package com.evtavio.ysc.dongdongdaojia.entities;

/**
 * In the sample above, Quantity is numeric while GiftId is text, matching the field types below.
 */
public class GiftModel {
    /**
     * ThumbnailUrl40 : NoLogo-40x40.jpg
     * ThumbnailUrl60 : NoLogo-60x60.jpg
     * ThumbnailUrl100 : NoLogo-100x100.jpg
     * ThumbnailUrl180 : NoLogo-180x180.jpg
     * GiftId : 63
     * Quantity : 5
     * Name : 满额送测试赠品～～～～
     */

    public String ThumbnailUrl40;
    public String ThumbnailUrl60;
    public String ThumbnailUrl100;
    public String ThumbnailUrl180;
    public String GiftId;
    public int Quantity;
    public String Name;
}
