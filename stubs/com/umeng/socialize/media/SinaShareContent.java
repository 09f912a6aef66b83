// Stand-in for Umeng social's SinaShareContent: share content for that platform.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
