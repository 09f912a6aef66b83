/*
 * One selectable attribute value with stock flag and image.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

public class GroupAttributeValueVo {
	public Boolean hasStock;
	public String ImageUrl;
    public String UseAttributeImage;
    public String Value;
    public String ValueId;
}
