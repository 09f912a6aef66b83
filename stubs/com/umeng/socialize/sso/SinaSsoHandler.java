// Stand-in for Umeng social's SinaSsoHandler: Sina Weibo sign-on handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
