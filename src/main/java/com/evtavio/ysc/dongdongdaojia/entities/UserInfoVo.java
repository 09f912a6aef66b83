/*
 * Serializable login record holding the user id, session token, contact fields and payment flags;
 * serialVersionUID is fixed at 1 so stored forms stay readable while the fields remain compatible.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

import java.io.Serializable;

public class UserInfoVo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String UID;
	public String SessionToken;
	public String Cellphone;
    public String Email;
    public String realName;
    public String GradeId;
    public boolean IsSetTradePassword;
    public boolean IsOpenRechargeGift=false;
    /**是否支持批量付款*/
     public boolean EnableBulkPaymentAdvance ;

}
