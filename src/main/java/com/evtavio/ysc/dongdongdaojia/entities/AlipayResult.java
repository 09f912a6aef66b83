package com.evtavio.ysc.dongdongdaojia.entities;

import android.content.Context;

/**
 * Alipay's pay result checked in one go: status text, success and signature.
 */
public class AlipayResult {
    public boolean isSignOk;
    public boolean isResultOk;
    /** Readable text of the result status code. */
    public String resultStatus;
    private final String rawResult;

    public AlipayResult(String rawResult, Context context) {
        this.rawResult = rawResult;
    }

    public void parseResult() {
        PayResult payResult = new PayResult(rawResult);
        String status = payResult.getResultStatus();
        // Only 9000 counts as success. 8000 means the result is still being confirmed.
        isResultOk = "9000".equals(status);
        // Only a successful result carries a signature to check (as in WebViewActivity).
        isSignOk = !isResultOk || payResult.checkSign(payResult.getResult());
        // PayResult gives "" for a missing field, so status is never null and the switch cannot
        // throw.
        switch (status) {
            case "9000": resultStatus = "支付成功"; break;
            case "8000": resultStatus = "支付结果确认中"; break;
            case "6001": resultStatus = "支付已取消"; break;
            case "6002": resultStatus = "网络连接出错"; break;
            default: resultStatus = "支付失败:" + status;
        }
    }
}
