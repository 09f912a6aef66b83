package com.evtavio.ysc.dongdongdaojia.core;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.activeandroid.query.Select;
import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.database.tMessage;
import com.evtavio.ysc.dongdongdaojia.jservices.GTPushIntentService;
import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductDetailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.WebViewActivity;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;

import static com.evtavio.ysc.dongdongdaojia.ShopTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private final Application app = application();

    @Test // jobs 12-13: a push is saved and notified, lights the user tab's bell (mend 7); its tap marks it read and opens it
    public void pushedMessageIsSavedNotifiedAndOpenedOnTap() throws Exception {
        startShop();
        freshLocationManager();
        setPosition(LAT, LNG);
        ActivityController<MainActivity> controller = startScreenController(MainActivity.class, null);
        MainActivity main = controller.get();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("page1") != null);
        main.findViewById(R.id.index_nav_btn_04).performClick();
        waitUntil(() -> main.findViewById(R.id.messageImageView) != null, 5000);
        ImageView bell = main.findViewById(R.id.messageImageView);
        assertEquals(R.drawable.icon_bell, shadowOf(bell.getDrawable()).getCreatedFromResId());

        Notification shown = push("t1", "{\"PushTitle\":\"到货通知\",\"PushContent\":\"苹果到了\",\"productid\":\"1\"}");
        assertEquals(R.drawable.icon_bell_new, shadowOf(bell.getDrawable()).getCreatedFromResId());
        assertEquals("到货通知", shadowOf(shown).getContentTitle().toString());
        assertEquals("苹果到了", stored("t1").content);
        assertEquals(0, stored("t1").status);
        Intent opened = tap(shown);
        assertEquals(ProductDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra(ProductDetailActivity.INTENT_PARAM_ID));
        assertEquals(1, stored("t1").status);

        opened = tap(push("t2", "{\"PushTitle\":\"活动\",\"PushContent\":\"满减\",\"url\":\"www.shop.example/AppShop/Topics.aspx?id=1\"}"));
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://www.shop.example/AppShop/Topics.aspx?id=1", opened.getStringExtra(WebViewActivity.INTENT_PARAM_URL));
        controller.pause().stop().destroy();
    }

    private Notification push(String taskId, String payload) {
        while (shadowOf(app).getNextStartedService() != null) ;
        PushManager.sendTransmitMessage(taskId, payload.getBytes(StandardCharsets.UTF_8));
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GTPushIntentService.class, start).create().startCommand(0, 1);
        idleMainLooper();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (payload.contains("\"" + shadowOf(n).getContentTitle() + "\"")) return n;
        }
        throw new AssertionError("no notification for " + taskId);
    }

    private Intent tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    private static tMessage stored(String taskId) {
        return new Select().from(tMessage.class).where("notificationId = ?", taskId).executeSingle();
    }
}
