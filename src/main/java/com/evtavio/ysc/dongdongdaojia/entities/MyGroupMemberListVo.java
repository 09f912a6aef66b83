/*
 * Plain holder for one joined group member, with IsMaster kept as a string rather than a boolean.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

// 已加入拼团人员列表
public class MyGroupMemberListVo {
    public String HeadImage;

    public String NickName;

    public String UserId;

    public String IsMaster;
}
