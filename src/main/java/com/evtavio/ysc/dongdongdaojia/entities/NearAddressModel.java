/*
 * Plain holder for a nearby address whose lat and lng are strings, so they need parsing before use
 * as numbers.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

/**附近地址*/
public class NearAddressModel {
	public String address;
	public String id;
	public String lat;
	public String lng;
	public String title;
}
