/*
 * Receives the WeChat SDK's callback intent: handleIntent dispatches it to onReq or onResp. onResp
 * posts the outcome of a payment on the default EventBus before closing the screen.
 */
package com.evtavio.ysc.dongdongdaojia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evtavio.ysc.dongdongdaojia.events.WxPayOrderResultEvent;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * WeChat returns here with the result of a payment; it is passed on as a WxPayOrderResultEvent.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance gets the new callback intent, so it is stored and dispatched like the
        // first.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(new WxPayOrderResultEvent(resp.errCode, resp.errStr));
        }
        // Finishes for any response type, not only payments.
        finish();
    }
}
