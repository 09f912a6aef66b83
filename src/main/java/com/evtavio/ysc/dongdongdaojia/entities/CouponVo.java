/*
 * Coupon with id, time, condition text, minimum order amount and value.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

public class CouponVo {
	public int Id;
	public String Time;
	public String Condition;
	public double  OrderUseLimit;
	public double Price;
}
