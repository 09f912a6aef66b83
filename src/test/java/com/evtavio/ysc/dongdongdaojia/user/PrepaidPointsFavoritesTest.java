package com.evtavio.ysc.dongdongdaojia.user;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ShopTestSupport;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductDetailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.StoreProductDetailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.ImprestDetailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.MyFavoritesActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.MyImprestActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.MyPointsActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.OpenImprestActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.evtavio.ysc.dongdongdaojia.user.UserSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrepaidPointsFavoritesTest extends ShopTestSupport {
    /** The member tab after a seed member's login from it. */
    private MainActivity memberTab() throws Exception {
        MainActivity main = openMemberTab();
        logInFromTab(main, MEMBER_USER_NAME, MEMBER_PASSWORD, "张三");
        return main;
    }

    /**
     * Expected colours come from resources, so the checks follow any change to point_z and
     * point_f.
     */
    private static int color(int res) {
        return application().getResources().getColor(res);
    }

    /** Scrolls the screen's list to its end, as a user does for the next page, until the screen waits no more. */
    private static void scrollToEnd(Activity a) throws InterruptedException {
        scrollToEnd((ListView) a.findViewById(R.id.dataListView));
        // Each page load shows a dialog; the scroll counts as done once it closes, whether the
        // page came or failed.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    // Job: open the prepaid account with a trade password (length and match rules, already open, expired session).
    @Test
    public void openPrepaidAccount() throws Exception {
        register("pw1234");
        MainActivity main = openMemberTab();
        waitUntil(() -> textOf(main, R.id.nameTextView).isEmpty()); // the new member's data came: it has no name
        OpenImprestActivity a = openFrom(main, R.id.myImprestAccountView, OpenImprestActivity.class);
        type(a, R.id.passWordEditText, "12345");
        type(a, R.id.passWordAgainEditText, "12345");
        click(a, R.id.btnLogin);
        // Five digits fail the length rule; the six digits typed next pass it.
        assertEquals("密码长度必须大于6位", error(a, R.id.passWordEditText));
        type(a, R.id.passWordEditText, "123456");
        click(a, R.id.btnLogin);
        assertEquals("两次输入的密码不一致", error(a, R.id.passWordAgainEditText));
        type(a, R.id.passWordAgainEditText, "123456");
        httpsOnly(); // the password and the session go over https only
        click(a, R.id.btnLogin);
        waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // A successful opening leads straight to the prepaid account screen.
        nextStartedActivity(a, MyImprestActivity.class);

        // Reopening with the same intent hits the already-open case, which the server answers with
        // its toast.
        OpenImprestActivity again = startScreen(OpenImprestActivity.class, a.getIntent());
        type(again, R.id.passWordEditText, "654321");
        type(again, R.id.passWordAgainEditText, "654321");
        click(again, R.id.btnLogin);
        waitForToast("预付款账户已开通");
        // With an invalid token, the submit sends the user to the login screen instead of showing
        // a toast.
        Preferences.setAccessToken("expired");
        click(again, R.id.btnLogin);
        waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        nextStartedActivity(again, UserLoginActivity.class);
    }

    // Job: the prepaid screen shows the balance and the withdraw/deposit rows, opens deposit; its detail lists income and expenses,
    // a page at a time; an error reply (expired session) is told, and a failed page is asked for again at the next scroll.
    @Test
    public void prepaidBalanceAndDetail() throws Exception {
        String first = "imprest|1001|1|充值|-50|300|0";
        // The nine repeated rows pad the detail, so the refund row is reached only by paging, as
        // the last check expects.
        seed(first, "imprest|1001|3|退款|-99|7|0\n" + "imprest|1001|4|提现|-90|0|1\n".repeat(9) + first);
        new Instrumentation().setInTouchMode(true); // the lists are flung by a finger
        MyImprestActivity m = openFrom(memberTab(), R.id.myImprestAccountView, MyImprestActivity.class);
        shown(m, "¥200.00");
        assertEquals("200.00", textOf(m, R.id.balanceTextView));
        assertEquals("¥0.00", textOf(m, R.id.frozenFundTextView));
        assertTrue(m.findViewById(R.id.withdrawView).isShown() && m.findViewById(R.id.amountView).isShown());
        click(m, R.id.depositTextView);
        Intent web = nextStartedActivity(m, WebViewActivity.class);
        assertEquals("预付款充值", web.getStringExtra(WebViewActivity.INTENT_PARAM_TITLE));
        // The deposit page carries the current session in its URL, and only over https.
        assertTrue(web.getStringExtra(WebViewActivity.INTENT_PARAM_URL).matches("https://.*sessionid=" + Preferences.getAccessToken()));
        String session = Preferences.getAccessToken();
        Preferences.setAccessToken("expired");
        // A fresh screen with the expired token must toast; the real token is restored before the
        // detail opens.
        startScreen(MyImprestActivity.class, m.getIntent());
        waitForToast("登录已失效，请重新登录");
        Preferences.setAccessToken(session);
        ImprestDetailActivity detail = openFrom(m, R.id.balanceDetailTextView, ImprestDetailActivity.class);
        shown(detail, "交易类型：充值");
        // Gains and spends are told apart by colour: point_z for gains, point_f for spends.
        assertEquals(color(R.color.point_z), shown(detail, "+300.0").getCurrentTextColor());
        assertEquals(color(R.color.point_f), shown(detail, "-100.0").getCurrentTextColor());
        assertTrue(screenTexts(detail).contains("交易类型：消费"));
        offline();
        // This page fails offline and must be asked for again at a later scroll.
        scrollToEnd(detail);
        online();
        Preferences.setAccessToken("expired");
        // The retry fails again, now on the expired session, and must say so.
        scrollToEnd(detail);
        waitForToast("登录已失效，请重新登录");
        Preferences.setAccessToken(session);
        // With the session back, this scroll loads the failed page and the next one brings the
        // page holding the refund.
        scrollToEnd(detail);
        scrollToEnd(detail);
        shown(detail, "交易类型：退款");
    }

    // Job: member points: the total in the header and the history, gains and spends coloured apart.
    @Test
    public void pointsHistory() throws Exception {
        MyPointsActivity p = openFrom(memberTab(), R.id.pointsTextView, MyPointsActivity.class);
        shown(p, "注册送积分");
        assertEquals(color(R.color.point_z), shown(p, "300").getCurrentTextColor());
        assertEquals(color(R.color.point_f), shown(p, "-50").getCurrentTextColor());
        assertTrue(screenTexts(p).contains("兑换礼品"));
        // The header has its own pointsTextView, found through the mall icon's parent rather than
        // the member tab's.
        View header = (View) p.findViewById(R.id.goIntegralMallImageView).getParent();
        String total = textOf(header, R.id.pointsTextView);
        assertEquals("500", total);
        Preferences.setAccessToken("expired");
        startScreen(MyPointsActivity.class, p.getIntent());
        waitForToast("登录已失效，请重新登录");
    }

    // Job: favourites: the list, opening a platform and a store product, removing one, then all (empty view).
    @Test
    public void favouritesOpenAndRemove() throws Exception {
        MyFavoritesActivity f = openFrom(memberTab(), R.id.myFavoriteView, MyFavoritesActivity.class);
        shown(f, "西湖龙井");
        assertTrue(screenTexts(f).containsAll(List.of("红富士苹果", "有机菠菜")));
        tapRow(f, "红富士苹果");
        Intent product = nextStartedActivity(f, ProductDetailActivity.class);
        // A platform product opens with its id alone; a store product also carries its store id.
        assertEquals("1", product.getStringExtra(ProductDetailActivity.INTENT_PARAM_ID));
        tapRow(f, "有机菠菜");
        Intent storeProduct = nextStartedActivity(f, StoreProductDetailActivity.class);
        assertEquals("3", storeProduct.getStringExtra(StoreProductDetailActivity.INTENT_PARAM_ID));
        assertEquals("1", storeProduct.getStringExtra(StoreProductDetailActivity.INTENT_STORE_ID));

        click(f, R.id.editTextView);
        assertEquals("完成", textOf(f, R.id.editTextView));
        // Delete with nothing checked must only warn.
        click(f, R.id.deleteButtonView);
        waitForToast("请先选择要删除的商品");
        row(f, "西湖龙井").findViewById(R.id.selectedCheckBox).performClick();
        click(f, R.id.deleteButtonView);
        waitForToast("删除成功！");
        waitUntil(() -> !screenTexts(f).contains("西湖龙井"));
        assertTrue(screenTexts(f).contains("红富士苹果"));
        // Select-all then delete empties the list, which must show the empty view.
        click(f, R.id.selectAllCheckBox);
        click(f, R.id.deleteButtonView);
        View empty = f.findViewById(R.id.emptyView);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
    }

    // Branch: a next page of favourites that failed (network dropped) is asked for again at the next scroll to the end.
    @Test
    public void favouritesPageAfterDroppedNetwork() throws Exception {
        // The extra rows make a second page, which holds the row checked at the end.
        seed("fav|3|1001|4|0", "fav|3|1001|4|0\nfav|4|1001|2|0\nfav|5|1001|6|0\nfav|6|1001|7|0");
        new Instrumentation().setInTouchMode(true);
        MyFavoritesActivity f = openFrom(memberTab(), R.id.myFavoriteView, MyFavoritesActivity.class);
        shown(f, "红富士苹果");
        offline();
        // This scroll fails offline; the first scroll back online asks for the same page again.
        scrollToEnd(f);
        online();
        scrollToEnd(f);
        scrollToEnd(f);
        shown(f, "西红柿");
    }
}
