/*
 * Serializable account-balance record whose amounts are kept as strings.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

import java.io.Serializable;
import java.text.DecimalFormat;

public class BalanceVo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String Balance;
	public String UID;
	public String RequestBalance;
	public boolean IsOpenBalance;

	public String UsableBalance(){
		// Subtracts RequestBalance from Balance with two decimals, e.g. "100.5" and "20" give
		// "80.50" and 0.5 gives ".50"; null or non-numeric text throws.
		Double ret =  Double.parseDouble(Balance) -  Double.parseDouble(RequestBalance) ;
		DecimalFormat df = new DecimalFormat("#.00");
		 return df.format(ret);
	}

}
