/*
 * Groups string constants used to configure external SDKs: app keys, IDs and secrets, plus a
 * public key string. HiApplication passes MEICHAT_APP_KEY to the chat SDK at startup.
 */
package com.evtavio.ysc.dongdongdaojia.app;

public final class Contants {
    /**
     * 新浪微博 appKey
     */
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * These are compile-time String constants, which Java inlines into the classes that read them,
     * so changing one requires rebuilding those classes.
     */
    public static final String WEIBO_APP_SECRET = "YOUR_WEIBO_APP_SECRET";
    /**
     * QQ appID
     */
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
    /**
     * 微信 appID
     */
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    public static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

    //美洽 appKey
    public static final String MEICHAT_APP_KEY = "YOUR_MEICHAT_APP_KEY";

    //支付宝 公钥
    public static final String AIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

}
