package com.evtavio.ysc.dongdongdaojia.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.evtavio.ysc.dongdongdaojia.events.LocationUpdateEvent;

import de.greenrobot.event.EventBus;

/**
 * Default listener of LocationManager: one fix per start, handed to the app as LocationUpdateEvent.
 */
public class MyLocationListener implements BDLocationListener {
    /**
     * A null location from the SDK is posted and stored as it is.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        LocationManager manager = LocationManager.getInstance();
        // The scan is continuous until stopped; later startLocation calls need it stopped.
        manager.stopLocation();
        // Posted before the fix is stored: subscribers (ManualLocationActivity) compare the new
        // fix with the stored one while handling the event.
        EventBus.getDefault().post(new LocationUpdateEvent(location));
        manager.setBdLocation(location);
    }
}
