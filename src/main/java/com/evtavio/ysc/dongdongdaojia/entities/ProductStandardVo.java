/*
 * Serializable specification group whose Values list starts empty; ProductDetailVo walks these
 * values to find the ones with images.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductStandardVo implements Serializable {
	public String Name ;
	public String Id;
	public List<ProductStandardValueVo> Values = new ArrayList<ProductStandardValueVo>();
}
