package com.evtavio.ysc.dongdongdaojia.entities;

/**
 * Share card data: id, name, description, image and link.
 */
public class GroupShareVo {
	public String Id;
	public String Name;
	public String Desc;
	public String Image;
	public String ShareUrl;
}
