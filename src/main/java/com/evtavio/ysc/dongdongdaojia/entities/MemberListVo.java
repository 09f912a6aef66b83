/*
 * Plain holder for one member entry: head image, user id, nickname and join time, all strings.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

/**拼团成员*/
public class MemberListVo {
    public String HeadImage;
    public String UserId;
    public String NickName;
    public String JoinTime;
}
