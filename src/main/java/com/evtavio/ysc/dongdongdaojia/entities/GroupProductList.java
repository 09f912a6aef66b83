/*
 * Group-buy activity list entry whose picture getters all derive from ActivityImage.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

public class GroupProductList {
	public  String ActivityId;
    public  String ActivityImage;
    public  String ProductId;
    public  String ProductName;
    public  String StartTime;
    public  String EndTime;
    public  String SalePrice;
	public  String FightPrice;
	public  String MaxJoinCount;
	public String LimitedHour;
	public String MaxCount;
	public String Status;
	public String StatusText;

	public String getSmallPicture(){
		return ActivityImage;
	}
	public String getNormalPicture(){
		// Swaps the 180 thumbnail path for the 410 one, e.g. "/thumbs180/180_p.jpg" becomes
		// "/thumbs410/410_p.jpg"; a null ActivityImage throws here.
		return ActivityImage.replace("thumbs180/180", "thumbs410/410");
	}
	public String getBigPicture(){
		return ActivityImage;

	}
}
