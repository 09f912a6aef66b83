/*
 * Product category with id, name, images, description, a subcategories string and a HasChildren
 * flag.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

public class CategoryVo {
	public String Cid;
	public String Name;
	public String subCategories;
	public String bigImageUrl;
	public String Desc;
	public String Picture;
	public boolean HasChildren;
}
