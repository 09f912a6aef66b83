/*
 * Walks the group-buy screens as a user would: the group product list, a group's detail page, the
 * spec picker that turns a choice into an order page, and the member's own group list. Screens are
 * started with startScreen, and each started Intent is captured with nextStartedActivity and then
 * asserted or passed to the next screen, so the tests follow the Intent chain by hand. Whether
 * logIn has run decides the detail page's branch, which is why detailBranches checks the
 * logged-out cases first.
 */
package com.evtavio.ysc.dongdongdaojia.misc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ShopTestSupport;
import com.evtavio.ysc.dongdongdaojia.ui.activities.group.*;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest extends ShopTestSupport {
    /**
     * titlesAndInfos alternates title and info per row, so six strings mean three rows, with row i
     * checked against entries 2i and 2i+1; after the checks it taps row tap and returns the Intent
     * for GroupListDetailActivity.
     */
    private static Intent tapRow(Activity list, int tap, String... titlesAndInfos) throws Exception {
        ListView rows = list.findViewById(R.id.dataListView);
        waitUntil(() -> rows.getAdapter().getCount() == titlesAndInfos.length / 2, 10000);
        for (int i = 0; i < titlesAndInfos.length / 2; i++) {
            // Each row view is built fresh from the adapter, so rows that are not laid out on
            // screen are checked too.
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(titlesAndInfos[2 * i], textOf(row, R.id.titleTextView));
            assertEquals(titlesAndInfos[2 * i + 1], textOf(row, R.id.infoTextView));
        }
        rows.performItemClick(null, tap, tap);
        return nextStartedActivity(list, GroupListDetailActivity.class);
    }

    private static GroupListDetailActivity detail(Intent intent) throws Exception {
        GroupListDetailActivity detail = startScreen(GroupListDetailActivity.class, intent);
        // Loading counts as done when either the open or the closed layout is visible, which
        // covers both running and ended groups.
        waitUntil(() -> detail.findViewById(R.id.layout_open).getVisibility() == View.VISIBLE
                || detail.findViewById(R.id.layout_close).getVisibility() == View.VISIBLE, 10000);
        return detail;
    }

    private static Intent group(String hgid) {
        return new Intent(application(), GroupListDetailActivity.class).putExtra(GroupListDetailActivity.INTENT_PARAM_ID, hgid);
    }

    // Job: group list -> detail -> join the group: the spec screen's choice builds the group order page; buying alone then asks for its own choice.
    @Test
    public void memberJoinsAGroupFromTheList() throws Exception {
        String token = logIn(MEMBER_USER_NAME, MEMBER_PASSWORD);
        Intent open = tapRow(startScreen(GroupListProductActivity.class), 0, "红富士苹果", "3人团", "抽纸三连包", "2人团", "铁观音乌龙茶", "3人团");
        assertEquals("1", open.getStringExtra(GroupListDetailActivity.INTENT_PARAM_ID));
        GroupListDetailActivity detail = detail(open);
        assertEquals("拼团商品详情", textOf(detail, R.id.tvTitle));
        assertEquals("\u00A512.80  原价买", textOf(detail, R.id.btn_buy_old));
        assertEquals("\u00A59.90  去拼团", textOf(detail, R.id.btn_buy_group));
        detail.findViewById(R.id.btn_buy_group).performClick();
        Intent pick = nextStartedActivity(detail, GroupProductStanderActivity.class);
        GroupProductStanderActivity stander = startScreen(GroupProductStanderActivity.class, pick);
        assertEquals("确定拼团", textOf(stander, R.id.submitTextView));
        // Submitting before a spec is chosen must toast and leave the picker open.
        stander.findViewById(R.id.submitTextView).performClick();
        assertEquals("请选择规格", latestToastText());
        ViewGroup standard = (ViewGroup) ((ViewGroup) stander.findViewById(R.id.standardsContainerView)).getChildAt(0);
        assertValuesFit(standard);
        // Chooses child 2 of the first spec group and raises the count once; the order URL below
        // shows them as productSku=1_2 and buyAmount=2.
        standard.getChildAt(2).performClick();
        stander.findViewById(R.id.raiseStockButton).performClick();
        stander.findViewById(R.id.submitTextView).performClick();
        assertTrue(stander.isFinishing());
        // The picker's result is handed to the detail activity with the original request Intent,
        // which is what makes detail start the order WebViewActivity.
        shadowOf(detail).receiveResult(pick, shadowOf(stander).getResultCode(), shadowOf(stander).getResultIntent());
        Intent order = nextStartedActivity(detail, WebViewActivity.class);
        assertEquals("确认订单", order.getStringExtra("webTitle"));
        // The URL must carry the session token that logIn returned.
        assertEquals("https://www.shop.example//appshop/SubmmitOrder.aspx?from=fightGroup&fightGroupActivityId=1&fightGroupId=0"
                + "&productSku=1_2&SessionId=" + token + "&buyAmount=2", order.getStringExtra("webUrl"));
        detail.findViewById(R.id.btn_buy_old).performClick();
        // Buying alone opens the picker with INTENT_PARAM_TYPE 1; the default of 0 makes a missing
        // extra fail.
        assertEquals(1, nextStartedActivity(detail, GroupProductStanderActivity.class).getIntExtra(GroupProductStanderActivity.INTENT_PARAM_TYPE, 0));
    }

    // Detail branches: buying needs a member; an ended group offers more groups, and its buy button only closes it; an unknown group says so.
    @Test
    public void detailBranches() throws Exception {
        GroupListDetailActivity open = detail(group("1"));
        // Without a login, buying opens UserLoginActivity and toasts the login prompt.
        open.findViewById(R.id.btn_buy_old).performClick();
        nextStartedActivity(open, UserLoginActivity.class);
        assertEquals(open.getString(R.string.toast_login_prompts), latestToastText());
        GroupListDetailActivity ended = detail(group("3"));
        assertEquals(View.GONE, ended.findViewById(R.id.layout_open).getVisibility());
        assertEquals("\u00A536.00  原价买", textOf(ended, R.id.btn_buy_close));
        ended.findViewById(R.id.btn_more_group).performClick();
        // The list must be started with FLAG_ACTIVITY_CLEAR_TOP, and the ended detail finishes
        // itself.
        assertTrue((nextStartedActivity(ended, GroupListProductActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(ended.isFinishing());
        // An unknown id has no layout to wait for, so only the toast is checked.
        startScreen(GroupListDetailActivity.class, group("99"));
        waitForToast("拼团活动不存在");
        // Logging in only now keeps the logged-out branches above in effect.
        logIn(MEMBER_USER_NAME, MEMBER_PASSWORD);
        GroupListDetailActivity endedForMember = detail(group("3"));
        endedForMember.findViewById(R.id.btn_buy_close).performClick();
        assertTrue(endedForMember.isFinishing());
        assertNull(nextStartedActivity(endedForMember));
    }

    // Job: my groups lists the member's groups, newest first, and opens a group's detail.
    @Test
    public void myGroupsListAndOpen() throws Exception {
        logIn(MEMBER_USER_NAME, MEMBER_PASSWORD);
        Activity mine = startScreen(MygroupListActivity.class);
        assertEquals("我的拼团", textOf(mine, R.id.tvTitle));
        // Tapping the second row must open group 1, so the expected strings also fix the list
        // order.
        Intent open = tapRow(mine, 1, "抽纸三连包", "2人团，已参团2人", "红富士苹果", "3人团，已参团1人（我是团长）");
        assertEquals("1", open.getStringExtra(GroupListDetailActivity.INTENT_PARAM_ID));
    }
}
