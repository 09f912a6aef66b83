/*
 * Plain holder for a store tag: relation, id, image source and name.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

public class StoreTagModel {
	public String RelationStore;
	public String TagId;
	public String TagImgSrc;
	public String TagName;
}
