/*
 * Wraps a BDLocation and a public notRefreshHomePage flag. The constructor sets only the location,
 * so the flag stays false until a caller assigns it.
 */
package com.evtavio.ysc.dongdongdaojia.events;

import com.baidu.location.BDLocation;

/**
 * 手动位置更新事件
 */
public class ManualLocationUpdateEvent {

    public boolean notRefreshHomePage;
    private BDLocation location;

    public ManualLocationUpdateEvent(BDLocation _location) {
        location = _location;
    }

    public BDLocation getLocation() {
        return location;
    }
}
