/*
 * Robolectric tests of the cart tab, reached through MainActivity's third navigation button, for a
 * shop that is not multi-store. Tests log in, put items in the cart through shop() requests, open
 * the tab and wait for texts, then check counts, totals, selection, deletion, the checkout URL and
 * the fallback to the login prompt. The cart holds two of sku 6_0 and one of 2_0, which gives
 * ￥38.30 over three units.
 */
package com.evtavio.ysc.dongdongdaojia.products;

import android.content.Intent;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CartJobsTest extends ProductsTestBase {
    @Before // TabCertFragMent is the cart tab of a shop that is not multi-store
    public void platformShop() throws Exception {
        // Seeds OpenMultiStore as false in place of true for every test in this class.
        seed("set|OpenMultiStore|true", "set|OpenMultiStore|false");
    }

    @Test // TabCertFragMent: the member's cart with quantities, total, selection and checkout to the order page
    public void cartQuantitiesTotalAndCheckout() throws Exception {
        logIn("13700137000", "pass456");
        fillCart();
        MainActivity main = main();
        httpsOnly(); // the cart's requests and its order page carry the session over https only
        main.findViewById(R.id.index_nav_btn_03).performClick();
        waitForTexts(main, "抽纸三连包", "海南香蕉", "￥38.30", "结算(3)");
        // The badge counts distinct rows (2), while the checkout button counts units (3).
        assertEquals("2", textOf(main, R.id.certProductCountTextView));
        row(main, "海南香蕉").findViewById(R.id.ascendButtonView).performClick();
        // One more banana adds ￥6.50: 38.30 + 6.50 = 44.80 over four units, so the two packs of
        // tissues cost 38.30 − 6.50 = 31.80.
        waitForTexts(main, "￥44.80", "结算(4)");
        row(main, "抽纸三连包").findViewById(R.id.selectedCheckBox).performClick();
        // Unselecting the tissues leaves two bananas: 2 × 6.50 = ￥13.00 over two units.
        waitForTexts(main, "￥13.00", "结算(2)");
        view(main, "结算(2)").performClick();
        // Checkout sends only the selected sku, 2_0, with the current access token and StoreId 0
        // to the order page.
        Intent web = nextStartedActivity(main, WebViewActivity.class);
        assertEquals("确认订单", web.getStringExtra("webTitle"));
        assertEquals("https://www.shop.example//appshop/SubmmitOrder.aspx?ckids=2_0&SessionId=" + Preferences.getAccessToken()
                + "&StoreId=0", web.getStringExtra("webUrl"));
    }

    @Test // TabCertFragMent rules: login prompt and its result, empty cart, edit-mode delete, nothing selected, expired session
    public void cartRules() throws Exception {
        MainActivity main = cartTab();
        waitForTexts(main, "登录后可查看购物车");
        view(main, "登录").performClick();
        // −1 is no real count, so the wait below proves the count was rewritten by the cart's
        // answer after the login.
        Preferences.setCertCount(-1); // until the cart's answer after the login counts it
        loginFor(main, "13700137000", "pass456");
        waitUntil(() -> Preferences.getCertCount() == 0);
        waitForTexts(main, "购物车还是空的");
        fillCart();
        // Leaving the tab and coming back makes the cart ask again, so the items added through
        // shop() show.
        main.findViewById(R.id.index_nav_btn_01).performClick();
        main.findViewById(R.id.index_nav_btn_03).performClick();
        waitForTexts(main, "抽纸三连包", "海南香蕉");

        view(main, "编辑").performClick();
        settle();
        // Tapping the banana's box clears its selection, so delete removes only the still-selected
        // tissues.
        row(main, "海南香蕉").findViewById(R.id.selectedCheckBox).performClick();
        view(main, "删除").performClick();
        confirm("确定要删除选中的商品吗？");
        waitForToast("删除成功");
        waitUntil(() -> !showsText(main, "抽纸三连包"));
        settle();
        // One banana is left at ￥6.50, and 编辑 showing again means edit mode has ended.
        waitForTexts(main, "海南香蕉", "编辑", "￥6.50", "结算(1)");
        // Everything is selected, so 全选 clears all rows, giving ￥0.00; checkout is then refused
        // with a toast.
        view(main, "全选").performClick();
        waitForTexts(main, "￥0.00", "结算(0)");
        view(main, "结算(0)").performClick();
        waitForToast("购物车为空或没有选择的商品");

        // With an unknown token the cart falls back to the login prompt and the stored token is
        // cleared to "".
        Preferences.setAccessToken("expired-session");
        main.findViewById(R.id.index_nav_btn_01).performClick();
        main.findViewById(R.id.index_nav_btn_03).performClick();
        waitForTexts(main, "登录后可查看购物车");
        assertEquals("", Preferences.getAccessToken());
    }

    /**
     * Opens the cart tab without logging in.
     */
    private MainActivity cartTab() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.index_nav_btn_03).performClick();
        return main;
    }

    /**
     * Adds two of sku 6_0 and one of sku 2_0 before the cart tab is opened.
     */
    private static void fillCart() throws Exception {
        shop("addToCart&SkuId=6_0&Quantity=2");
        shop("addToCart&SkuId=2_0&Quantity=1");
    }
}
