/*
 * Sets up process-wide services when the app starts: the database, preferences, the image loader,
 * the chat SDK, location registration, the map SDK and a repeating location-update alarm. Static
 * fields share the main activity, a lazily built AppConfig and a one-shot login-close flag across
 * the app. goHome closes other screens and asks the stored main activity to switch tabs. The
 * device ID is fetched through OpenUDID_manager and cached once it is available.
 */
package com.evtavio.ysc.dongdongdaojia.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.baidu.mapapi.SDKInitializer;
import com.evtavio.ysc.dongdongdaojia.broadcasts.LocationUpdateBroadcastReceiver;
import com.evtavio.ysc.dongdongdaojia.entities.AppConfig;
import com.evtavio.ysc.dongdongdaojia.location.LocationManager;
import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;
import com.evtavio.ysc.dongdongdaojia.utils.OpenUDID_manager;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class HiApplication extends Application {
    private static AppConfig appConfig = null;
    private String udid = null;
    private static MainActivity main = null;
    private static boolean isLoginClose = false;
    /**
     * 600 * 1000 ms = 600,000 ms, the ten-minute repeat interval of the location-update alarm.
     */
    private static final long timeSpace = 600 * 1000L;

    public void setLoginStatus(){
        isLoginClose = true;
    }

    /**
     * Read-and-clear: after setLoginStatus the first call returns true and resets the flag, so a
     * second call returns false.
     */
    public boolean getLoginStatus(){
        boolean loginClose = isLoginClose;
        isLoginClose = false;
        return loginClose;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Android does not call onTerminate on production devices, so this disposal cannot be
        // relied on as a shutdown step.
        ActiveAndroid.dispose();
    }

    @Override
    public void onCreate() {
        // ImageLoader must be initialized here before any displayImage call, such as those in the
        // adapters, and the database and preferences are set up ahead of the later steps.
        super.onCreate();

        // 初始化 数据库
        ActiveAndroid.initialize(this);

        // 初始化预置参数
        Preferences.init(this);

        // 初始化图片加载组件
        initImageLoader(this);

        //初始化美洽
        initMQ();

        //注册定位服务
        LocationManager.getInstance(this).registerLocation();

        SDKInitializer.initialize(this);

        startAlarmService();
    }

    private void startAlarmService(){
        Intent intent = new Intent(this, LocationUpdateBroadcastReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP with the current time fires at once and then every timeSpace, waking the
        // device. The same intent and request code yield the same PendingIntent, so a later start
        // replaces this alarm instead of adding a second one.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), timeSpace, sender);
    }

    private void initMQ() {
        // Both callbacks only log, so startup continues whether or not the SDK initializes.
        MQConfig.init(this, Contants.MEICHAT_APP_KEY, new OnInitCallback() {
            @Override
            public void onSuccess(String clientId) {
                Log.i("Tag", "美洽初始化成功");
            }

            @Override
            public void onFailure(int code, String message) {
                Log.i("Tag", "美洽初始化失败");
            }
        });
    }

    public void setMain(MainActivity main) {
        // main is static, so this assignment is seen by every later getMain and goHome call.
        this.main = main;
    }

    public MainActivity getMain() {
        return main;
    }

    /**
     * 导航到首页
     */
    public void goHome(int index) {
        // 关闭所有但首页
        ExitApplication.getInstance().exitExceptMain();
        // With no registered main activity, only the closing step runs.
        if (main != null) {
            main.preChangeTabs(index);
        }
    }

    private String getUDID() {
        if (this.udid != null) {
            return this.udid;
        }
        // The ID is cached only after a successful read; if the manager is still not initialized,
        // null is returned and the next call retries sync.
        OpenUDID_manager.sync(this);
        if (OpenUDID_manager.isInitialized()) {
            this.udid = OpenUDID_manager.getOpenUDID();
            Log.v("UDID", udid);
        }

        return this.udid;
    }

    // 获得VID
    public String getVID() {
        return getUDID();
    }

    public AppConfig getAppConfig() {
        // Created on the first call, then shared through the static field with every later caller.
        if (appConfig == null) {
            appConfig = new AppConfig();
            return appConfig;
        }
        return appConfig;
    }


    /**
     * 创建ImageLoader
     */
    public static void initImageLoader(Context context) {
        // NORM_PRIORITY - 2 gives loader threads priority 3. The disk cache holds 50 * 1024 * 1024
        // = 52,428,800 bytes, with file names from the MD5 of each URI. LIFO loads the most
        // recently requested images first, and the memory cache keeps only one size per image.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
}
