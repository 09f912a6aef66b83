/*
 * Plain holder of registration options, each kept as a string rather than a boolean.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

public class RegisterOptVo {
    public String IsOpenMeiQiaService;
    public String IsSuportEmailRegister;
    public String IsSuportPhoneRegister;
    public String RegisterExtendInfo;
    public String IsValidEmail;
}
