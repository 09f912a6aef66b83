package com.evtavio.ysc.dongdongdaojia.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ShopTestSupport;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.database.tMessage;
import com.evtavio.ysc.dongdongdaojia.events.ReceiveMessageEvent;
import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.TabUserCenterFragMent;
import com.evtavio.ysc.dongdongdaojia.ui.activities.more.HiMessageActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductOrdersActivity;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import static com.evtavio.ysc.dongdongdaojia.user.UserSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTabTest {
    private final List<Throwable> tabFaults = new ArrayList<>();

    public void onEvent(SubscriberExceptionEvent e) {
        if (e.causingSubscriber instanceof TabUserCenterFragMent) {
            tabFaults.add(e.throwable);
        }
    }

    // Job: the member tab: guest, login from it, member data, the 待评价/客服 rows, the bell, sign-out, an expired session (mends 1-3).
    @Test
    public void memberTab() throws Exception {
        ShopTestSupport.startShop();
        ShopTestSupport.setPosition(ShopTestSupport.LAT, ShopTestSupport.LNG);
        EventBus.getDefault().register(this);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View footer = main.findViewById(R.id.ly_footer_view);
            assertTrue(ShopTestSupport.idleUntil(() -> footer.getVisibility() == View.VISIBLE, 20000));
            click(main, R.id.index_nav_btn_04);
            shadowOf(main).clearNextStartedActivities();
            TextView name = main.findViewById(R.id.nameTextView);
            assertEquals("点击登录", name.getText().toString());
            click(main, R.id.waittingForCommentView);
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());

            click(main, R.id.nameTextView);
            Intent toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
            login(toLogin, "13800138000", "shop123");
            shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);
            await(() -> name.getText().toString().equals("张三"));
            assertEquals("积分：500", text(main, R.id.pointsTextView));
            assertEquals("普通会员", text(main, R.id.gradeTextView));

            click(main, R.id.waittingForCommentView);
            Intent orders = shadowOf(main).getNextStartedActivity();
            assertEquals(ProductOrdersActivity.class.getName(), orders.getComponent().getClassName());
            assertEquals("5", orders.getStringExtra(ProductOrdersActivity.INTENT_PARAM_STATUS));
            click(main, R.id.myCustomerServiceView);
            Intent chat = shadowOf(main).getNextStartedActivity();
            assertEquals(MQConversationActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals("1001", chat.getStringExtra("clientId"));

            ImageView bell = main.findViewById(R.id.messageImageView);
            tMessage message = new tMessage();
            message.title = "到货通知";
            message.save();
            EventBus.getDefault().post(new ReceiveMessageEvent());
            assertEquals(R.drawable.icon_bell_new, shadowOf(bell.getDrawable()).getCreatedFromResId());
            click(main, R.id.messageImageView);
            assertEquals(HiMessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

            click(main, R.id.btnExitApp);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            assertEquals("点击登录", name.getText().toString());
            assertFalse(loggedIn());

            Preferences.setAccessToken("expired");
            click(main, R.id.index_nav_btn_02);
            click(main, R.id.index_nav_btn_04);
            awaitToast("登录已失效，请重新登录");
            assertFalse(loggedIn());
            assertEquals("点击登录", name.getText().toString());
            assertEquals(new ArrayList<Throwable>(), tabFaults);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
