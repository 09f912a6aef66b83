// Stand-in for Umeng social's UMWXHandler: WeChat platform handler (friends or, with setToCircle, Moments).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    public UMWXHandler(Context context, String appId, String appSecret) { }

    public void setToCircle(boolean toCircle) { }
}
