package com.evtavio.ysc.dongdongdaojia.entities;

/**
 * 操作结果包装类
 */
public class OperationResultVo {
    /**
     * 成功标志
     */
    public Boolean Success;
    /**
     * 失败后的错误描述
     */
    public String Message;
}
