/*
 * Product consultation holding a question, its answer and product link.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

public class ConsultationVo {
	public String Name;
	public String Url;
	public String ProductId;
	public String Question;
	public  String Answer;
}
