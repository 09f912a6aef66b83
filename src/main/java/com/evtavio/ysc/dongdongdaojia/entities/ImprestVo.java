package com.evtavio.ysc.dongdongdaojia.entities;

/**
 * One account ledger entry; the amounts are boxed Doubles that may be null.
 */
public class ImprestVo {
	public Double Income;
	public Double Expenses;
	public Double Money;
	public String HappendAt;
	public String Name;
	public String TypeName;
	public int Type;
}
