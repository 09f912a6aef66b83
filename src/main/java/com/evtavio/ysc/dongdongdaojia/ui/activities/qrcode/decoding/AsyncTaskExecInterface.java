/*
 * Declares one operation that runs an AsyncTask with arguments matching its parameter type.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.qrcode.decoding;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
	<T> void execute(AsyncTask<T, ?, ?> task, T... args);
}
