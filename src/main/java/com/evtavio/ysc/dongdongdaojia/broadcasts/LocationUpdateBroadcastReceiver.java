/*
 * Takes one fresh location fix on each broadcast and posts a LocationUpdateAlertEvent on the
 * default EventBus when the fix lies at least 500 metres from the location the shared
 * LocationManager held before the request. No request is made while the stored home status is the
 * platform status or a latitude is already stored. The previous location is read into a field
 * before the request starts, and the listener stops updates on its first callback, so each
 * broadcast yields at most one fix.
 */
package com.evtavio.ysc.dongdongdaojia.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.entities.HomeStatusModel;
import com.evtavio.ysc.dongdongdaojia.events.LocationUpdateAlertEvent;
import com.evtavio.ysc.dongdongdaojia.location.LocationManager;
import com.evtavio.ysc.dongdongdaojia.utils.StringUtil;

import de.greenrobot.event.EventBus;

public class LocationUpdateBroadcastReceiver extends BroadcastReceiver {
    /**
     * Threshold in metres, compared inclusively against the distance of the new fix from the
     * previous one.
     */
    private final static double standardDistance = 500.0;

    /**
     * Location the manager held when the current request began; the callback compares the new fix
     * against it.
     */
    private BDLocation lastLocation;

    @Override
    public void onReceive(Context context, Intent intent) {
        updateLocation();
    }

    private void updateLocation() {
        String homeStatus = Preferences.getHomeStatus();
        String lat = Preferences.getLocationLat();
        // Skips the request if either condition holds, so a fix is taken only when the status is
        // not the platform status and no latitude is stored.
        if (homeStatus.equals(HomeStatusModel.STATUS_PALTFORM) || !StringUtil.isEmpty(lat)) {
            return;
        }

        final LocationManager locationManager = LocationManager.getInstance();
        // Must be read before the request starts, because the callback overwrites the manager's
        // location with the new fix; read afterwards, the fix would be compared with itself.
        lastLocation = locationManager.getBdLocation();

        locationManager.startLocation(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Stopping on the first callback limits each broadcast to one fix.
                locationManager.stopLocation();
                locationManager.setBdLocation(bdLocation);
                // Only GPS, network and offline fixes are compared; a fix of any other type is
                // still stored above but posts no event.
                if (bdLocation.getLocType() == BDLocation.TypeGpsLocation
                        || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation
                        || bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
                    try {
                        LatLng mylocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                        // If no previous location was held, this line throws, the catch below
                        // prints it, and no event is posted.
                        LatLng location = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                        double distance = DistanceUtil.getDistance(location, mylocation);
                        Log.i("distance", "distance: " + distance);
                        // For example, 499.9 m posts nothing and 500.0 m posts an alert carrying
                        // the new fix.
                        if (distance >= standardDistance) {
                            EventBus.getDefault().post(new LocationUpdateAlertEvent(bdLocation));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }
}
