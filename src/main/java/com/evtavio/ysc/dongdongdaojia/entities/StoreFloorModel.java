/*
 * Holder for one store floor with its id, name, image and a product list left null until assigned.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

import java.util.List;

public class StoreFloorModel {
	public String FloorId;
	public String FloorName;
	public String ImageId;
	public String ImageUrl; 
	public List<ProductVo> Products;
}
