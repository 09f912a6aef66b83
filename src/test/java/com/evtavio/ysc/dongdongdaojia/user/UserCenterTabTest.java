/*
 * Robolectric tests of the member tab in MainActivity: the guest and member states, the rows'
 * targets, the message bell, sign-out and an expired session. In memberTab the test registers
 * itself on the default EventBus, so that any exception thrown by a TabUserCenterFragMent
 * subscriber is collected and checked at the end, not just lost in the log. The other two tests
 * cover a member with no trade password and a member whose data failed to load.
 */
package com.evtavio.ysc.dongdongdaojia.user;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ShopTestSupport;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.database.tMessage;
import com.evtavio.ysc.dongdongdaojia.entities.AppConfig;
import com.evtavio.ysc.dongdongdaojia.events.ReceiveMessageEvent;
import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.TabUserCenterFragMent;
import com.evtavio.ysc.dongdongdaojia.ui.activities.more.HiMessageActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductOrdersActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.AccountManagerActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.WebViewActivity;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import static com.evtavio.ysc.dongdongdaojia.user.UserSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tab switches go through the index_nav_btn ids; tab 04 is the member tab.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTabTest extends ShopTestSupport {
    /**
     * This list fills only while the test is registered on the bus, in memberTab.
     */
    private final List<Throwable> tabFaults = new ArrayList<>();

    /**
     * EventBus in this package finds subscriber methods by the name onEvent, and it posts a
     * SubscriberExceptionEvent when a subscriber throws.
     */
    public void onEvent(SubscriberExceptionEvent e) {
        // Only faults from the member tab fragment are kept; faults from other subscribers are
        // ignored.
        if (e.causingSubscriber instanceof TabUserCenterFragMent) {
            tabFaults.add(e.throwable);
        }
    }

    // Job: the member tab: guest, login from it, member data, the 待评价/客服 rows, the bell, sign-out, an expired session (mends 1-3).
    @Test
    public void memberTab() throws Exception {
        // Registration comes before the tab opens so that faults during its first load are caught.
        EventBus.getDefault().register(this);
        try {
            MainActivity main = openMemberTab();
            TextView name = main.findViewById(R.id.nameTextView);
            assertEquals("点击登录", name.getText().toString());
            click(main, R.id.waittingForCommentView);
            assertEquals("请先登录", latestToastText());
            assertNull(nextStartedActivity(main));

            logInFromTab(main, "13800138000", "shop123", "张三");
            assertEquals("积分：500", textOf(main, R.id.pointsTextView));
            assertEquals("普通会员", textOf(main, R.id.gradeTextView));
            assertEquals("￥200.00", textOf(main, R.id.userImprestTextView));

            click(main, R.id.waittingForCommentView);
            Intent orders = nextStartedActivity(main, ProductOrdersActivity.class);
            // The 待评价 row opens the orders screen with its status extra set to "5".
            assertEquals("5", orders.getStringExtra(ProductOrdersActivity.INTENT_PARAM_STATUS));
            click(main, R.id.myCustomerServiceView);
            Intent chat = nextStartedActivity(main, MQConversationActivity.class);
            assertEquals("1001", chat.getStringExtra("clientId"));

            ImageView bell = main.findViewById(R.id.messageImageView);
            tMessage message = new tMessage();
            message.title = "到货通知";
            // The message is saved before the event is posted, so the tab finds the new message
            // when it checks on that event.
            message.save();
            EventBus.getDefault().post(new ReceiveMessageEvent());
            // The bell's drawable is matched by its source resource id, which is recorded on the
            // drawable's shadow.
            assertEquals(R.drawable.icon_bell_new, shadowOf(bell.getDrawable()).getCreatedFromResId());
            click(main, R.id.messageImageView);
            nextStartedActivity(main, HiMessageActivity.class);

            click(main, R.id.btnExitApp);
            confirm();
            settle();
            // The same name view is reread, so the text is checked on the tab after sign-out.
            assertEquals("点击登录", name.getText().toString());
            assertFalse(loggedIn());

            Preferences.setAccessToken("expired");
            // Leaving the member tab and coming back makes it load with the expired token.
            click(main, R.id.index_nav_btn_02);
            click(main, R.id.index_nav_btn_04);
            waitForToast("登录已失效，请重新登录");
            assertFalse(loggedIn());
            assertEquals("点击登录", name.getText().toString());
            // Comparing against an empty list shows any collected faults in the failure message.
            assertEquals(new ArrayList<Throwable>(), tabFaults);
        } finally {
            // Unregistering in finally keeps this object off the shared default bus for the tests
            // that follow, even when an assertion fails.
            EventBus.getDefault().unregister(this);
        }
    }

    // Branch: a prepaid account opened without a trade password says so, and its row opens the page that sets one.
    @Test
    public void prepaidAccountWithoutTradePassword() throws Exception {
        MainActivity main = openMemberTab();
        logInFromTab(main, "13700137000", "pass456", "小明");
        // This seed member's prepaid account has no trade password, so the tab shows that state
        // instead of a balance.
        assertEquals("未设置交易密码", textOf(main, R.id.userImprestTextView));
        click(main, R.id.myImprestAccountView);
        assertEquals(AppConfig.getOpenBalance(), nextStartedActivity(main, WebViewActivity.class).getStringExtra("webUrl"));
    }

    // Branch: a member whose member data did not come (network dropped) and with no member cached opens account management
    // from the name and its row, and the chat button opens the chat.
    @Test
    public void memberRowsWithoutMemberData() throws Exception {
        // The second seed value turns the chat support setting on, which this test needs for the
        // chat button.
        seed("set|IsSupportMQService|false", "set|IsSupportMQService|true");
        logIn(MEMBER_USER_NAME, MEMBER_PASSWORD);
        MainActivity main = startApp().get();
        // The network is dropped before the member tab opens, so the member data request fails.
        offline();
        click(main, R.id.index_nav_btn_04);
        click(main, R.id.nameTextView);
        nextStartedActivity(main, AccountManagerActivity.class);
        click(main, R.id.myAccountView);
        nextStartedActivity(main, AccountManagerActivity.class);
        // With no member stored either, the chat button must still open the chat.
        Preferences.setMemberinfo(null); // as when the stored member no longer reads
        ((View) main.findViewById(R.id.pull_refresh_scrollview).getParent()).findViewById(R.id.img_mq_service).performClick();
        nextStartedActivity(main, MQConversationActivity.class);
    }
}
