/*
 * Splits an Alipay pay-result string into its resultStatus, result and memo parts and verifies the
 * RSA signature carried in the result part. Missing parts become "", and any verification failure
 * is reported as false.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

import android.util.Base64;

import com.evtavio.ysc.dongdongdaojia.app.Contants;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Alipay's pay result "resultStatus={..};memo={..};result={..}".
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        resultStatus = valueOf(rawResult, "resultStatus");
        result = valueOf(rawResult, "result");
        memo = valueOf(rawResult, "memo");
    }

    /** The text inside "key={...}", or "" when absent. */
    private static String valueOf(String raw, String key) {
        // The leading ';' lets the first key match like the others; e.g.
        // ";resultStatus={9000};memo={};result={x}" with resultStatus gives at 0, start 15, end
        // 19, so "9000".
        String s = ";" + raw;
        int at = s.indexOf(";" + key + "={");
        if (raw == null || at < 0) {
            return "";
        }
        int start = at + key.length() + 3;
        int end = s.indexOf("};", start);
        if (end < 0) {
            // The last part has no "};" after it, so it ends at the last '}'; an empty value such
            // as memo={} gives end equal to start and "".
            end = s.lastIndexOf('}');
        }
        return end < start ? "" : s.substring(start, end);
    }

    /**
     * Verifies the RSA (SHA1) signature of a result: the signed text is what comes before
     * "&sign_type=", the signature is the Base64 text of sign="...", the key is Alipay's public key.
     */
    public boolean checkSign(String result) {
        try {
            int signTypeAt = result.indexOf("&sign_type=");
            int signAt = result.indexOf("sign=\"");
            if (signTypeAt < 0 || signAt < 0) {
                return false;
            }
            String sign = result.substring(signAt + 6, result.indexOf('"', signAt + 6));
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(Contants.AIPAY_PUBLIC, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initVerify(key);
            signature.update(result.substring(0, signTypeAt).getBytes("UTF-8"));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
