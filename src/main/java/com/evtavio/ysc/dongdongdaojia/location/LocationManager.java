/*
 * Lazily builds one shared wrapper around a Baidu LocationClient, set for high-accuracy,
 * GPS-enabled updates every 1000 ms with address, description and POI data. The first getInstance
 * call that has a Context creates it; later calls, with or without a Context, return that
 * instance, which is null if none exists yet. Callers register the default listener with
 * registerLocation and then call startLocation, optionally swapping in their own listener;
 * stopLocation stops updates and registers a fresh MyLocationListener. The class also keeps a
 * BDLocation that only setBdLocation changes.
 */
package com.evtavio.ysc.dongdongdaojia.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationManager {

    public LocationClient mLocationClient = null;

    public BDLocation manualLocation; //切换到手动定位


    public String addressKeyWord; //手动寻找的关键字

    /**
     * 定位SDK监听函数
     */
    public BDLocationListener myListener = null;

    /**
     * Set by the first getInstance call that has a non-null Context, and never cleared.
     */
    private static LocationManager locationManager;

    private BDLocation bdLocation;

    private LocationManager(){

    }

    public static LocationManager getInstance(Context context){
        // Without a Context no client can be built, so this returns the existing instance, or null
        // if none has been created yet.
        if(context == null) return locationManager;
        if (locationManager == null) {
            locationManager = new LocationManager();
            // The client gets its options before the default listener exists, and that listener is
            // not registered here; registerLocation, or startLocation with a listener, does the
            // registering.
            locationManager.mLocationClient = new LocationClient(context);
            locationManager.initLocation();
            locationManager.myListener = new MyLocationListener();
        }
        return locationManager;
    }

    public static LocationManager getInstance(){
        return getInstance(null);
    }

    private void initLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setScanSpan(1000);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死
        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要
        mLocationClient.setLocOption(option);
    }



    public void registerLocation(){
        mLocationClient.registerLocationListener( myListener );    //注册监听函数
    }


    /***
     * 启动定位获取坐标
     * @param listener
     */
    public void startLocation(BDLocationListener listener){
        // Only a stopped client is started; if it is already running, the listener passed in is
        // ignored and never registered.
        if(!mLocationClient.isStarted()) {
            mLocationClient.start();
            if (listener != null) {
                // With a non-null listener, the current one is unregistered and the new one
                // becomes myListener, so a later stopLocation unregisters the caller's listener.
                mLocationClient.unRegisterLocationListener(myListener);
                mLocationClient.registerLocationListener(listener);
                myListener = listener;
            }
        }
    }

    /***
     * 启动定位获取坐标
     */
    public void startLocation(){
        startLocation(null);
    }

    /**
     * 停止定位获取坐标
     */
    public void stopLocation(){
        // Does nothing when the client is not running; otherwise it swaps the current listener for
        // a newly registered MyLocationListener, so the next startLocation() reports to the
        // default listener.
        if(mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(myListener);
            myListener = new MyLocationListener();
            mLocationClient.registerLocationListener(myListener);
        }
    }


    /**
     * Returns only what setBdLocation stored; nothing else in this class writes the field, so it
     * is null until a caller sets it.
     */
    public BDLocation getBdLocation() {
        return bdLocation;
    }

    public void setBdLocation(BDLocation bdLocation) {
        this.bdLocation = bdLocation;
    }
}
