/*
 * Wraps one Baidu BDLocation, which the constructor stores and getLocation returns, with no other
 * fields or logic.
 */
package com.evtavio.ysc.dongdongdaojia.events;

import com.baidu.location.BDLocation;

/**
 * 位置更新事件
 */
public class LocationUpdateEvent {
    private BDLocation location;

    public LocationUpdateEvent(BDLocation _location) {
        location = _location;
    }

    public BDLocation getLocation() {
        return location;
    }
}
