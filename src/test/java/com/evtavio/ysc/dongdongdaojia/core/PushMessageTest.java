/*
 * Exercises the push-message path: PushManager.sendTransmitMessage injects a payload,
 * runPushServices lets the push services handle it, and the result is read from the
 * NotificationManager shadow, from the tMessage table through ActiveAndroid and from the user
 * tab's bell icon. Notifications are tapped by sending their contentIntent and reading the next
 * activity the application started. The single test depends on its order: the bell is found before
 * any push arrives, and t1 is stored and read before its row is deleted.
 */
package com.evtavio.ysc.dongdongdaojia.core;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ShopTestSupport;
import com.evtavio.ysc.dongdongdaojia.database.tMessage;
import com.evtavio.ysc.dongdongdaojia.jservices.GTPushIntentService;
import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductDetailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.WebViewActivity;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest extends ShopTestSupport {
    /**
     * Captured once per test object; push() uses it for the notification service and tap() for
     * started activities.
     */
    private final Application app = application();

    @Test // jobs 12-13: each start hands the client id over once; a push is saved and notified, lights the user tab's bell
    // (mend 7); a tap on the older of two notifications opens its own message and marks it read (mend 10); a push that is
    // no JSON is kept; a tap whose stored message is gone still opens it
    public void pushedMessageIsSavedNotifiedAndOpenedOnTap() throws Exception {
        freshLocationManager();
        setPosition(LAT, LNG);
        ActivityController<MainActivity> controller = startScreenController(MainActivity.class, null);
        runPushServices();
        MainActivity main = controller.get();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("page1") != null);
        main.findViewById(R.id.index_nav_btn_04).performClick();
        // The bell belongs to the user tab, so it exists only after nav button 04 has been
        // clicked.
        waitUntil(() -> main.findViewById(R.id.messageImageView) != null, 5000);
        ImageView bell = main.findViewById(R.id.messageImageView);
        assertEquals(R.drawable.icon_bell, shadowOf(bell.getDrawable()).getCreatedFromResId());

        Notification older = push("t1", "{\"PushTitle\":\"到货通知\",\"PushContent\":\"苹果到了\",\"productid\":\"1\"}");
        // The bell changes to icon_bell_new as soon as the push is handled, without the tab being
        // reopened.
        assertEquals(R.drawable.icon_bell_new, shadowOf(bell.getDrawable()).getCreatedFromResId());
        assertEquals("到货通知", shadowOf(older).getContentTitle().toString());
        assertEquals("苹果到了", stored("t1").content);
        Notification newer = push("t2", "{\"PushTitle\":\"活动\",\"PushContent\":\"满减\",\"url\":\"www.shop.example/AppShop/Topics.aspx?id=1\"}");
        // The second push leaves t1 unread with status 0; the tap then sets status 1 on t1 alone,
        // so each notification carries its own message.
        assertEquals(0, stored("t1").status);
        Intent opened = tap(older);
        assertEquals(ProductDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra(ProductDetailActivity.INTENT_PARAM_ID));
        assertEquals(1, stored("t1").status);
        assertEquals(0, stored("t2").status);

        opened = tap(newer);
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://www.shop.example/AppShop/Topics.aspx?id=1", opened.getStringExtra(WebViewActivity.INTENT_PARAM_URL));
        // A payload that is not JSON is still stored, with its raw text kept as extraData.
        PushManager.sendTransmitMessage("t3", "到货了".getBytes(StandardCharsets.UTF_8));
        runPushServices();
        assertEquals("到货了", stored("t3").extraData);
        // Deletes t1's row directly; the older notification's intent must still open
        // ProductDetailActivity.
        ActiveAndroid.getDatabase().delete(Model.tableName(tMessage.class), "NotificationId = ?", new String[]{"t1"});
        assertEquals(ProductDetailActivity.class.getName(), tap(older).getComponent().getClassName());
        controller.pause().stop().destroy();
        controller = startScreenController(MainActivity.class, null);
        runPushServices();
        // The test starts MainActivity twice, so exactly two onReceiveClientId lines must be
        // logged under the service tag.
        assertEquals(2, ShadowLog.getLogsForTag(GTPushIntentService.TAG).stream().filter(l -> l.msg.startsWith("onReceiveClientId")).count());
        controller.pause().stop().destroy();
    }

    /**
     * Finds the new notification by looking for its content title in quotes inside the payload,
     * e.g. title 活动 matches "PushTitle":"活动"; if none matches, the test fails with the task id.
     */
    private Notification push(String taskId, String payload) {
        PushManager.sendTransmitMessage(taskId, payload.getBytes(StandardCharsets.UTF_8));
        runPushServices();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (payload.contains("\"" + shadowOf(n).getContentTitle() + "\"")) return n;
        }
        throw new AssertionError("no notification for " + taskId);
    }

    private Intent tap(Notification notification) throws Exception {
        // Sending the PendingIntent and idling the main looper lets the started activity be
        // recorded on the application shadow.
        notification.contentIntent.send();
        idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    private static tMessage stored(String taskId) {
        // Reads the stored message by notificationId, which is the task id given to
        // sendTransmitMessage.
        return new Select().from(tMessage.class).where("notificationId = ?", taskId).executeSingle();
    }
}
