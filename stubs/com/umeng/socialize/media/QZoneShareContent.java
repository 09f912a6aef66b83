// Stand-in for Umeng social's QZoneShareContent: share content for that platform.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
