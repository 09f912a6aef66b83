/*
 * An AlertDialog subclass that adds only a protected constructor.
 */
package com.evtavio.ysc.dongdongdaojia.ui.comm;

import android.app.AlertDialog;
import android.content.Context;

public class HiProgressDialog extends AlertDialog {

    protected HiProgressDialog(Context context) {
        super(context);
    }
}
