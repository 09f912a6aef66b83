// Stand-in for the Alipay SDK's PayTask: the payment is not made (resultStatus 6001, cancelled by the user)
// unless a test called setPaid(true), then it is paid (9000), with no Alipay signature on the result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paid;

    /** Whether Alipay answers the following payments as paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
