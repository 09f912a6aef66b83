/*
 * Serializable option value of a ProductStandardVo; hasImage and hasStock are boxed Booleans that
 * start null.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

import java.io.Serializable;

public class ProductStandardValueVo implements Serializable {
	public String Name;
	public String ImageUrl;
	public String Id;
	public Boolean hasImage;
	public int Index;
	public Boolean hasStock;
}
