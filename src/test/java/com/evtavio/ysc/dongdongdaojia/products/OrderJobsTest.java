/*
 * Robolectric tests of ProductOrdersActivity, opened from an order entry on the user tab after a
 * member logs in. They cover listing by status, cancelling and confirming receipt, the web pages
 * opened from finished orders, recovery from an expired session, and paging after a dropped
 * network and after a review event. ordersFromUserTab logs in, opens the fourth navigation tab,
 * waits until the given entry is shown, taps it and returns the order screen it starts.
 */
package com.evtavio.ysc.dongdongdaojia.products;

import android.content.Intent;
import android.widget.ListView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.events.ReviewOrderSuccessEvent;
import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductOrdersActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest extends ProductsTestBase {
    @Test // ProductOrdersActivity: orders by status from the user tab; cancel an unpaid order, confirm receipt of a sent one
    public void ordersByStatusCancelAndFinish() throws Exception {
        ProductOrdersActivity orders = ordersFromUserTab(R.id.waittingForPayView);
        // The unpaid order has three items costing ￥41.50 in all; orders of other statuses, such
        // as 西湖龙井, must not appear.
        waitForTexts(orders, "咚咚到家", "等待买家付款", "红富士苹果", "规格:500g;", "×2", "抽纸三连包", "共3件商品 总价：￥41.50");
        assertFalse(showsText(orders, "西湖龙井"));
        view(orders, "取消订单").performClick();
        confirm("确定要取消此订单吗？");
        // After cancelling, the unpaid list is empty.
        waitForTexts(orders, "暂无订单");
        view(orders, "待收货").performClick();
        waitForTexts(orders, "西湖龙井", "规格:50g; 包装:罐装;", "已发货", "确认收货");
        view(orders, "确认收货").performClick();
        confirm("您确定已经收到货物了吗？");
        // Confirming receipt empties the to-receive list, and the unpaid list stays empty.
        waitForTexts(orders, "暂无订单");
        view(orders, "待付款").performClick();
        waitForTexts(orders, "暂无订单");
    }

    @Test // ProductOrdersActivity rules: the user tab's 待评价 lists finished orders only, web actions, expired session
    public void reviewOrdersWebActionsAndExpiredSession() throws Exception {
        ProductOrdersActivity orders = ordersFromUserTab(R.id.waittingForCommentView);
        waitForTexts(orders, "订单已完成", "铁观音乌龙茶", "共3件商品 总价：￥87.90", "查看评价", "申请退货");
        ListView list = orders.findViewById(R.id.dataListView);
        // Header views are subtracted so that only order rows are counted: two finished orders.
        assertEquals(2, list.getCount() - list.getHeaderViewsCount());
        String token = Preferences.getAccessToken();
        view(orders, "查看评价").performClick();
        Intent review = nextStartedActivity(orders, WebViewActivity.class);
        assertEquals("评价订单", review.getStringExtra("webTitle"));
        // The review page uses the host without www and the parameter sessionid, while the detail
        // page uses www and SessionId; both carry the token read before the clicks.
        assertEquals("https://shop.example//AppShop/MemberSubmitProductReview.aspx?OrderId=202612040004&sessionid=" + token,
                review.getStringExtra("webUrl"));
        tapRow(orders, "铁观音乌龙茶");
        assertEquals("https://www.shop.example//AppShop/MemberOrderDetails.aspx?orderId=202612040004&SessionId=" + token,
                nextStartedActivity(orders, WebViewActivity.class).getStringExtra("webUrl"));

        Preferences.setAccessToken("expired-session");
        view(orders, "全部").performClick();
        waitForToast("用户信息失效，请先登录");
        // After logging in again from the order screen, the 全部 list reloads all seven of the
        // member's orders.
        loginFor(orders, "13800138000", "shop123");
        waitUntil(() -> list.getCount() - list.getHeaderViewsCount() == 7);
    }

    @Test // ProductOrdersActivity paging: a page lost to a dropped network comes with the next scroll; after a review, 待评价 pages on in its own status
    public void pagingAfterDroppedNetworkAndReview() throws Exception {
        // Replaces the last seeded order line with itself plus five more orders for the same
        // member.
        String last = "order|202612040004|1001|2|5|-5|8_0*2,5_0*1|";
        seed(last, last + "\norder|202612050005|1001|0|5|-4|2_0*1|\norder|202612060006|1001|0|5|-3|6_0*1|"
                + "\norder|202612070007|1001|0|5|-2|7_0*1|\norder|202612080008|1001|0|5|-1|2_0*2|\norder|202612090009|1001|0|5|0|6_0*2|");
        ProductOrdersActivity orders = ordersFromUserTab(R.id.waittingForCommentView);
        ListView list = orders.findViewById(R.id.dataListView);
        nextPageAfterDrop(list, 4, 7);
        view(orders, "待付款").performClick();
        // The unpaid status lists two orders.
        waitUntil(() -> rows(list) == 2);
        // After the review event the list grows past those two rows, and one more scroll to the
        // end pages it to seven.
        EventBus.getDefault().post(new ReviewOrderSuccessEvent());
        waitUntil(() -> rows(list) > 2);
        scrollToEnd(list);
        waitUntil(() -> rows(list) == 7);
    }

    private ProductOrdersActivity ordersFromUserTab(int entry) throws Exception {
        logIn("13800138000", "shop123");
        MainActivity main = main();
        main.findViewById(R.id.index_nav_btn_04).performClick();
        // Checks both that the entry exists and that it is shown, since the tap must wait until
        // the user tab has laid it out.
        waitUntil(() -> main.findViewById(entry) != null && main.findViewById(entry).isShown());
        main.findViewById(entry).performClick();
        return next(main, ProductOrdersActivity.class);
    }
}
