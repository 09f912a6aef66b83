// Stand-in for Umeng social's UMSsoHandler: a platform's single-sign-on handler (no SSO app here, sign-in answers come from UMSocialService).
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
    public void addToSocialSDK() { }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) { }
}
