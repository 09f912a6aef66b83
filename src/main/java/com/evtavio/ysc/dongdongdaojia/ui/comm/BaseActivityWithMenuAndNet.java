/*
 * Gives menu activities an HttpUtil whose three callbacks are forwarded to abstract hooks, so a
 * subclass only implements the success, failure and timeout handlers. The HttpUtil is created in
 * onCreate, so http stays null until this class's onCreate has run. The default EventBus is
 * exposed to subclasses.
 */
package com.evtavio.ysc.dongdongdaojia.ui.comm;

import android.os.Bundle;
import android.view.View;

import com.evtavio.ysc.dongdongdaojia.utils.HttpUtil;

import de.greenrobot.event.EventBus;

public abstract class BaseActivityWithMenuAndNet extends BaseActivityWithMenu {
    protected EventBus eventBus = EventBus.getDefault();
    protected HttpUtil http;
    /**
     * Each callback passes its request code through unchanged, which lets a subclass tell apart
     * several requests made through the same http object.
     */
    private HttpUtil.HttpEventListener httpEventListener = new HttpUtil.HttpEventListener() {
        @Override
        public void OnTimeOut(int RequestCode) {
            onHttpTimeout(RequestCode);
        }

        @Override
        public void OnSuccess(int RequestCode, String content) {
            onHttpSuccess(RequestCode, content);
        }

        @Override
        public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
            onHttpFailed(RequestCode, ErrorCode, ErrorMsg);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        http = new HttpUtil(mContext, httpEventListener);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    protected abstract void onHttpFailed(int requestCode, int ErrorCode, String ErrorMsg);

    protected abstract void onHttpSuccess(int requestCode, String content);

    protected abstract void onHttpTimeout(int requestCode);
}
