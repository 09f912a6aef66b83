/*
 * Holds an integer return code and a message, both fixed by the constructor and read through
 * GetRetCode and GetMessage; nothing here interprets the code.
 */
package com.evtavio.ysc.dongdongdaojia.events;

/**
 * 微信支付订单结果事件
 */
public class WxPayOrderResultEvent {
    private int iRet;
    private String message;
    public WxPayOrderResultEvent(int _iret, String _message){
        iRet=_iret;
        message=_message;
    }

    public int GetRetCode() {
        return this.iRet;
    }
    public String GetMessage()
    {
        return  this.message;
    }
}
