/*
 * Serializable extended user profile with balances, order counts and feature flags; UsableBalance
 * derives a formatted spendable amount from two of its string fields.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

import java.io.Serializable;
import java.text.DecimalFormat;

public class UserInfoExtraVo implements Serializable{

	/**
	 * Fixed at 1 so Java serialization accepts stored forms as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String Cellphone;
	public String Email;
	public String Balance;
	public String UID;
    public String couponsCount;
	public String picture;
	public String GradeId;
    public String PrizeCount;
    public String GradeName;
    public String RealName;
    public String RequestBalance;
	public String Points;
	public boolean EnableAppShake=false;
    public boolean IsSetTradePassword=false;
    public boolean IsOpenBalance=false;
	public int ReferralStatus=0;
    public int WaitPayCount;
    public int WaitSendCount;
    public int WaitFinishCount;
    public boolean EmailVerification;
    public boolean CellPhoneVerification;
    public int FightGroupActiveNumber;
    public boolean IsOpenRechargeGift=false;

	public String UsableBalance() {

        // Balance minus RequestBalance: "100.5" and "20.25" give 80.25, and a larger request gives
        // a negative result such as "-5.00". Either field null throws NullPointerException, and
        // non-numeric text throws NumberFormatException.
        Double d =
                Double.parseDouble(Balance) -
                        Double.parseDouble(RequestBalance);
        // With "0.00" an amount below one keeps its leading zero: 0.5 formats as "0.50".
        DecimalFormat df = new DecimalFormat("0.00");
        // Two decimals with DecimalFormat's default half-even rounding, so 2.125 becomes "2.12";
        // the decimal separator follows the default locale.
        return df.format(d);
	}
	
}
