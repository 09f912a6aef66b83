// Stand-in for Umeng social's BaseShareContent: title, text and link of a share (the picture is not passed on).
package com.umeng.socialize.media;

public class BaseShareContent {
    private String title;
    private String shareContent;
    private String targetUrl;

    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }
    public void setShareContent(String shareContent) { this.shareContent = shareContent; }
    public String getShareContent() { return shareContent; }
    /** Kept out of the shared text: Android's ACTION_SEND chooser gets title, text and link. */
    public void setShareImage(UMImage shareImage) { }
    public void setTargetUrl(String targetUrl) { this.targetUrl = targetUrl; }
    public String getTargetUrl() { return targetUrl; }
}
