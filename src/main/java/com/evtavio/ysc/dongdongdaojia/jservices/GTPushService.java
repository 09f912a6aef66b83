package com.evtavio.ysc.dongdongdaojia.jservices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push service handed to PushManager.initialize; the push connection runs inside the push SDK.
 */
public class GTPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. Null means no client can bind.
        return null;
    }
}
