/*
 * One group as seen by a member, with activity, product and status fields plus membership flags.
 * The picture list and member list are created on construction, so both start empty rather than
 * null. RemainTime is the only int field.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberVo {
	public String ActivityId;
	public String GroupId;
	public String ActivityImage;
	public String	ProductId;
	public String	ProductImage;
	public String	ProductName;
	public String	StartTime;
	public String	EndTime;
	public String	FightPrice;
	public String	MaxJoinCount;
	public int     RemainTime;
	public String	CreateTime;
	public String	Status;
	public String	StatusText;
	public String	LimitedHour;
	public String	SalePrice;
	public boolean IsGroupMaster;
	public boolean UserIsJoinGroup;
	public String GroupStatus;
	public String GroupStatusText;
	public String   ConsultationCount;
	public String ReviewCount;
	/**
	 * Both lists start empty so callers can iterate before they are filled.
	 */
	public List<String> productPics = new ArrayList<String>();
	public  ArrayList<MemberListVo> GroupMembers = new ArrayList<MemberListVo>();
}
