/*
 * Sends a push client id and a user id to the shop server as a POST with SendClientId and UserId
 * parameters. The request is fire-and-forget: its outcome is only logged, and nothing retries it.
 */
package com.evtavio.ysc.dongdongdaojia.jservices;

import android.content.Context;
import android.util.Log;

import com.evtavio.ysc.dongdongdaojia.app.HiApplication;
import com.evtavio.ysc.dongdongdaojia.utils.HttpUtil;

import java.util.HashMap;

/**
 * SaveClientId类
 */
public class PushBindRequest {

    public static void saveClientIdAndToken(final Context context, final String userId, String sendClientId) {

        // If either id is null, the call returns without making any request.
        if (userId == null || sendClientId == null) return;

        // Timeouts are ignored without a trace, while errors and successes are only written to the
        // log.
        HttpUtil httpUtil = new HttpUtil(context, new HttpUtil.HttpEventListener() {
            @Override
            public void OnTimeOut(int RequestCode) {

            }

            @Override
            public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
                Log.e("SaveClientIdAndToken", "OnError: " + ErrorMsg);
            }

            @Override
            public void OnSuccess(int RequestCode, String content) {

                Log.e("SaveClientIdAndToken", "OnSuccess: " + content);

            }
        });

        HashMap<String, String> params = new HashMap<>();
        params.put("SendClientId", sendClientId);
        params.put("UserId", userId);
        StringBuilder builder = new StringBuilder();
        ((HiApplication)context.getApplicationContext()).getAppConfig();
        // The URL is a fixed host followed by the handler path and the SaveClientIdAndToken action
        // query.
        String url = builder.append("http://www.shop.example/").append("/AppShop/AppShopHandler.ashx?action=SaveClientIdAndToken").toString();
        httpUtil.post(url,100,params);
    }

}
