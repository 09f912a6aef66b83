// Stand-in for Umeng social's QQShareContent: share content for that platform.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
