/*
 * Wraps one Baidu BDLocation, which the constructor stores and getLocation returns unchanged; the
 * class has no other state.
 */
package com.evtavio.ysc.dongdongdaojia.events;

import com.baidu.location.BDLocation;

/**
 * 完全刷新数据
 */
public class LocationUpdateAlertEvent {
    private BDLocation location;

    public LocationUpdateAlertEvent(BDLocation _location) {
        location = _location;
    }

    public BDLocation getLocation() {
        return location;
    }
}
