package com.evtavio.ysc.dongdongdaojia.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * Home-page category section with a product list that starts empty.
 */
public class HomeItemVo {
	public String Cid;
	public String Name;
	public List<ProductVo> Products = new ArrayList<ProductVo>();
}
