/*
 * Checked exception that carries an integer error code and a message in public fields, and also
 * passes the message to Exception. ERROR_RESULT_UNKNOW names the code -100.
 */
package com.evtavio.ysc.dongdongdaojia.exceptions;

/**
 * 服务器异常信息
 */
public class HiDataException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final int ERROR_RESULT_UNKNOW = -100;

    public int ErrorCode;
    public String Message;

    public HiDataException(int errorCode, String message) {
        super(message);
        ErrorCode = errorCode;
        Message = message;
    }

}
