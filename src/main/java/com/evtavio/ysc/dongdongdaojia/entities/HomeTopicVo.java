package com.evtavio.ysc.dongdongdaojia.entities;

/**
 * Home topic link with id, name, URL and picture.
 */
public class HomeTopicVo {
	public String Id;
	public String Name;
	public String Url;
	public String Picture;
}
