/*
 * Serializable product summary whose getters derive picture URLs from Picture.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

import java.io.Serializable;

public class ProductVo implements Serializable {
	public String Name;
	public String StoreId;
	public String Price;
	public String Picture;
	public String Id;
	public String Desc;
	public String Url;
	/**
	 * 销售数量
	 */
	public String SaleCount;

	public String getSmallPicture() {

		return Picture;
	}

	public String getNormalPicture() {
		// Only this size rewrites the path: ".../thumbs180/180/a.jpg" becomes
		// ".../thumbs410/410/a.jpg", text without that part is returned unchanged, and a null
		// Picture throws NullPointerException.
		return Picture.replace("thumbs180/180", "thumbs410/410");
	}

	public String getBigPicture() {

		return Picture;
	}

}
