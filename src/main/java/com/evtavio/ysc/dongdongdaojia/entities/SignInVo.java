/*
 * Plain holder for sign-in results with three integer fields that default to zero.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

/**签到和积分*/
public class SignInVo {
    public int Status;
    public int Points;
    public int Integral;
}
