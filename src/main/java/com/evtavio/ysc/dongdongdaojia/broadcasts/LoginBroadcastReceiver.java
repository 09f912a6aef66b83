/*
 * Turns a login-result broadcast into a call on the listener passed to the constructor: a result
 * extra of RESULT_OK calls Login, and any other value calls Cancel.
 */
package com.evtavio.ysc.dongdongdaojia.broadcasts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoginBroadcastReceiver extends BroadcastReceiver {
    /**
     * Action and extra keys that the sending side must use for this receiver to read the result.
     */
    public static final String ACTION_LOGIN = "com.evtavio.ysc.dongdongdaojia.login";
    public static final String INTENT_LOGIN_RESULT = "result";
    public static final String INTENT_LOGIN_TOKEN = "token";

    private OnLoginListener onLoginListener;

    public LoginBroadcastReceiver(OnLoginListener listener) {
        onLoginListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing result extra defaults to RESULT_CANCELED, so a broadcast with no result counts
        // as a cancellation.
        int result = intent.getIntExtra(INTENT_LOGIN_RESULT, Activity.RESULT_CANCELED);
        if (result == Activity.RESULT_OK) {
            onLoginListener.Login();
        } else {
            onLoginListener.Cancel();
        }
    }

    public interface OnLoginListener {
        void Login();
        void Cancel();
    }
}
