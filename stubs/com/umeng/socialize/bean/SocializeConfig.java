// Stand-in for Umeng social's SocializeConfig: platform and SSO settings; the stand-in shares through Android's chooser and starts no SSO activity.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    public void removePlatform(SHARE_MEDIA... platforms) { }

    public void setSsoHandler(UMSsoHandler handler) { }

    /** No SSO activity is ever started for a result here, so no request code belongs to a handler. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
