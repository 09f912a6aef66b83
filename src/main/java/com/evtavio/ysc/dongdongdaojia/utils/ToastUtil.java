/*
 * Shows short toasts through the application context; null text shows nothing.
 */
package com.evtavio.ysc.dongdongdaojia.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(String text, Context context) {
        if (text != null) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(int resId, Context context) {
        showToast(context.getString(resId), context);
    }
}
