/*
 * Plain holder pairing a region id with its name.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

public class RegionModel {
	public String RegionId;
	public String RegionName;
}
