/*
 * Serializable app-information record with title, description, site code, version, download URL,
 * splash image and a Forcible flag.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

import java.io.Serializable;

public class AppInformationVo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String Title;
	public String Description;
	public String SiteCode;
	public boolean Forcible;
	public String Version;
	public String AppUrl;
	public String splashImage;



}
