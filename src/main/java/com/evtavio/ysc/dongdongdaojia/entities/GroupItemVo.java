/*
 * One open group in an activity; only RemainTime is an int, all other fields are strings.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

public class GroupItemVo {
	public String FightGroupId;
	public String NeedJoinNumber;
	public String JoinNumber;
	public String EndTime;
	public String StartTime;
	public int RemainTime;
	public String Status;
	public String StatusText;
	public String CreateTime;
	public String HeadImage;
	public String NickName;
}
