package com.evtavio.ysc.dongdongdaojia.entities;

import java.util.ArrayList;

/**
 * One SKU attribute with its list of values, which starts empty.
 */
public class GroupSkuItemVo {
	 public String AttributeId;
     public String AttributeName;
     public ArrayList<GroupAttributeValueVo> attributeValue = new ArrayList<GroupAttributeValueVo>();
}
