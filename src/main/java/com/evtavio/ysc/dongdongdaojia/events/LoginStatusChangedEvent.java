/*
 * Holds a login flag and an optional register flag as boxed Booleans. The one-argument constructor
 * leaves isRegister null, so IsRegister can return null, and unboxing that result into a boolean
 * would throw.
 */
package com.evtavio.ysc.dongdongdaojia.events;

/**
 * 登录改变事件
 */
public class LoginStatusChangedEvent {
    private Boolean isLogined;

    private Boolean isRegister; //是否注册

    public LoginStatusChangedEvent(Boolean _isLogined){
        isLogined=_isLogined;
    }

    public LoginStatusChangedEvent(Boolean _isLogined, Boolean _isRegister){
        isLogined=_isLogined;
        isRegister=_isRegister;
    }

    public Boolean IsLogined(){
        return this.isLogined;
    }

    public Boolean IsRegister(){
        return this.isRegister;
    }

}
