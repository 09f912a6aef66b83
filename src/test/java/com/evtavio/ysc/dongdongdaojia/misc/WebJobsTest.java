/*
 * Robolectric tests that open WebViewActivity on one shop page and drive it through the JavaScript
 * bridge object the page would call, then check the titles, toasts, started screens and the URLs
 * the web view loads back. openPage resets the cookie manager's static singleton, starts the
 * activity with a page URL and title, and takes the bridge registered under HiWebView.JS_NAME from
 * the shadow web view; each test then works through that bridge or through an OnWebClickListener
 * bound to the same activity. The page's answers are read with script(), which returns the last
 * URL loaded, so a "javascript:" URL there is the callback the page received. close clears the
 * paid flags of both payment SDKs so one test's outcome does not carry into the next.
 */
package com.evtavio.ysc.dongdongdaojia.misc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;

import com.alipay.sdk.app.PayTask;
import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ShopTestSupport;
import com.evtavio.ysc.dongdongdaojia.app.HiApplication;
import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.group.GroupListProductActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.group.MygroupListActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.more.LotteryActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductDetailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductOrdersActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.OnWebClickListener;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.WebViewActivity;
import com.evtavio.ysc.dongdongdaojia.utils.HttpAndWebCookieManager;
import com.evtavio.ysc.dongdongdaojia.widgets.HiWebView;
import com.evtavio.ysc.dongdongdaojia.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebJobsTest extends ShopTestSupport {
    /**
     * Both the URL the activity must load unchanged and the URL whose cookies are checked.
     */
    private static final String PAGE = "http://www.shop.example/AppShop/Topics.aspx?id=1";
    private WebViewActivity web;
    private HiWebView view;
    private HiWebView.JsBridge page;

    @Before
    public void openPage() throws Exception {
        // The field is read by name, so renaming it in HttpAndWebCookieManager makes every test
        // here fail with NoSuchFieldException before it starts.
        Field cookies = HttpAndWebCookieManager.class.getDeclaredField("httpAndWebCookieManager");
        cookies.setAccessible(true);
        cookies.set(null, null); // else it keeps the JVM's first Application and CookieManager
        // The activity reads the webUrl and webTitle extras; the first test expects both shown
        // unchanged.
        web = start(WebViewActivity.class,
                new Intent(application(), WebViewActivity.class).putExtra("webUrl", PAGE).putExtra("webTitle", "活动"));
        view = web.findViewById(R.id.web_wvView);
        // The cast holds only if the object added under JS_NAME is a HiWebView.JsBridge;
        // getJavascriptInterface returns whatever was registered under that name.
        page = (HiWebView.JsBridge) shadowOf(view).getJavascriptInterface(HiWebView.JS_NAME);
    }

    @After
    public void close() {
        // These flags are static, so they outlive a test in the same JVM unless reset here.
        WXAPIFactory.setPaid(false);
        PayTask.setPaid(false);
    }

    /**
     * The bridge answers the page by loading a "javascript:" URL, so this is the latest callback,
     * or PAGE itself before any callback.
     */
    private String script() {
        return shadowOf(view).getLastLoadedUrl();
    }

    // Job: the page loads with the session cookie; page calls (title, goHome) reach the activity.
    @Test
    public void pageLoadsWithCookieAndBridgeGoesHome() {
        assertEquals(PAGE, script());
        assertEquals("活动", textOf(web, R.id.tvTitle));
        // The session cookie must already hold t_sessionId equal to the application's getVID()
        // once the page has loaded.
        assertTrue(CookieManager.getInstance().getCookie(PAGE).contains("t_sessionId=" + ((HiApplication) application()).getVID()));
        page.onSetTitle("秒杀专场");
        // goHome(7) leaves the screen open while goHome(2) finishes it; only these two values are
        // checked here.
        page.goHome(7);
        // The title and finishing checks are made only after the main looper has run its queued
        // work.
        idleMainLooper();
        assertEquals("秒杀专场", textOf(web, R.id.tvTitle));
        assertFalse(web.isFinishing());
        page.goHome(2);
        idleMainLooper();
        assertTrue(web.isFinishing());
    }

    // Payments: WeChat's answer comes back through WXPayEntryActivity, Alipay's from PayTask, to the page's callback; an unsigned Alipay success is refused.
    @Test
    public void paymentsAnswerThePage() throws Exception {
        // The WeChat path runs twice: unpaid ends in payDone(-1) with the toast 取消支付, paid ends in
        // payDone(1) with 支付成功.
        for (boolean paid : new boolean[]{false, true}) {
            WXAPIFactory.setPaid(paid);
            // The order is percent-encoded JSON; the second argument names the page function that
            // gets the result.
            page.wxPayOrder("%7B%22partnerId%22%3A%22190%22%2C%22prepayId%22%3A%22wx1%22%2C%22nonceStr%22%3A%22n%22%2C"
                    + "%22timeStamp%22%3A%221700000000%22%2C%22sign%22%3A%22S%22%7D", "payDone");
            idleMainLooper();
            // The result reaches the page only when the WXPayEntryActivity that the web screen
            // started is actually run, so the test starts it from that intent.
            startScreen(WXPayEntryActivity.class, nextStartedActivity(web, WXPayEntryActivity.class));
            idleMainLooper();
            assertEquals(paid ? "javascript:payDone(1)" : "javascript:payDone(-1)", script());
            assertEquals(paid ? "支付成功" : "取消支付", latestToastText());
        }
        // An order carrying only partnerId is refused at once: the page gets payDone(0), the toast
        // reads 参数不全, and no screen starts.
        page.wxPayOrder("%7B%22partnerId%22%3A%22190%22%7D", "payDone");
        idleMainLooper();
        assertEquals("javascript:payDone(0)", script());
        assertEquals("参数不全", latestToastText());
        assertNull(nextStartedActivity(web));
        page.payOrder("out_trade_no=\"202612010001\"", "aliDone");
        // The Alipay answer arrives asynchronously, so the test polls for up to 3000 ms rather
        // than idling the looper once; an unpaid attempt ends in aliDone(0) with a cancel toast.
        waitUntil(() -> "javascript:aliDone(0)".equals(script()), 3000);
        assertEquals("支付失败:用户取消", latestToastText());
        // With the paid flag set the page still gets aliDone(0), because the result fails the
        // signature check; the toast is awaited first and the callback is read after it.
        PayTask.setPaid(true);
        page.payOrder("out_trade_no=\"202612010001\"", "aliDone");
        waitUntil(() -> "返回结果签名认证失败，".equals(latestToastText()), 3000); // paid, but not signed with Alipay's key
        assertEquals("javascript:aliDone(0)", script());
    }

    // Share: the page's title, content and link go to the chooser; empty fields take the defaults.
    @Test
    public void shareOpensTheChooser() {
        page.share("%7B%22title%22%3A%22%E5%A5%BD%E8%B4%A7%22%2C%22content%22%3A%22Buy%22%2C%22url%22%3A%22http%3A%2F%2Fx.cn%2Fp%22%7D");
        idleMainLooper();
        Intent send = nextStartedActivity(web).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("好货", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Buyhttp://x.cn/p", send.getStringExtra(Intent.EXTRA_TEXT));
        // An empty object falls back to the app's share title and share content strings for
        // subject and text.
        page.share("%7B%7D");
        idleMainLooper();
        send = nextStartedActivity(web).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(web.getString(R.string.code_about_share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(web.getString(R.string.code_about_share_content), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // Page login: cancel answers cb(-1,''), a login answers cb(0,'token'); clearLogin logs out.
    @Test
    public void pageLoginCallsBack() throws Exception {
        // The first argument names the page callback; the second is passed empty in both calls.
        page.onLogin("onLogged", "");
        idleMainLooper();
        // Feeding a cancelled result from the login screen back into the web activity answers the
        // page with onLogged(-1,'').
        shadowOf(web).receiveResult(nextStartedActivity(web, UserLoginActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals("javascript:onLogged(-1,'');", script());
        page.onLogin("onLogged", "");
        idleMainLooper();
        // loginFor completes a login started from the web screen and returns the token the page
        // must receive in onLogged(0,'token').
        String token = loginFor(web, MEMBER_USER_NAME, MEMBER_PASSWORD);
        assertEquals("javascript:onLogged(0,'" + token + "');", script());
        page.clearLogin();
        idleMainLooper();
        assertFalse(loggedIn());
    }

    // Page calls for shake and the order list need a member; the order list closes the web screens.
    @Test
    public void pageOpensMemberScreens() throws Exception {
        // Without a member, neither call starts a screen and only the login prompt toast appears.
        page.goShake();
        page.goOrderList();
        idleMainLooper();
        assertNull(nextStartedActivity(web));
        assertEquals(web.getString(R.string.toast_login_prompts), latestToastText());
        logIn(MEMBER_USER_NAME, MEMBER_PASSWORD);
        page.goShake();
        idleMainLooper();
        // Once logged in, goShake opens LotteryActivity with the points extra as the string "0".
        assertEquals("0", nextStartedActivity(web, LotteryActivity.class).getStringExtra("points"));
        page.goOrderList();
        idleMainLooper();
        Intent orders = nextStartedActivity(web);
        if (orders.getComponent().getClassName().equals(MainActivity.class.getName())) orders = nextStartedActivity(web); // finish() reopens Main
        // The order list opens with status "0", and the web screen itself finishes.
        assertEquals("0", assertIntentOpens(ProductOrdersActivity.class, orders).getStringExtra("status"));
        assertTrue(web.isFinishing());
    }

    // OnWebClickListener: each link kind in a view's tag opens its screen (StoreList: StoreJobsTest); unknown links do nothing.
    @Test
    public void linkTagsOpenScreens() {
        // The listener reads the link from the clicked view's tag, so one plain View is reused for
        // every case.
        OnWebClickListener listener = new OnWebClickListener(web);
        View v = new View(web);
        // Each row is {tag, expected screen, extra key, expected value}: a relative path becomes a
        // WebViewActivity URL on the shop host with a doubled slash, and the last segment of the
        // product link becomes product id "4"; the MyFightGroups row, with an empty key and null
        // value, only checks the screen.
        Object[][] cases = {{"/AppShop/Topics.aspx?id=2", WebViewActivity.class, "webUrl", "https://www.shop.example//AppShop/Topics.aspx?id=2"},
                {"page:FightGroupList", GroupListProductActivity.class, "title", "拼团"}, {"page:MyFightGroups", MygroupListActivity.class, "", null},
                {"evtavio://webShowProduct/null/4", ProductDetailActivity.class, ProductDetailActivity.INTENT_PARAM_ID, "4"}};
        for (Object[] c : cases) {
            v.setTag(c[0]);
            listener.onClick(v);
            assertEquals(c[3], assertIntentOpens((Class<?>) c[1], nextStartedActivity(web)).getStringExtra((String) c[2]));
        }
        // None of these start a screen: Shake and OrderList need a member and show the login
        // prompt, while the ftp, empty and null tags are passed over.
        for (String ignored : new String[]{"page:Shake", "page:OrderList", "ftp://x", "", null}) {
            v.setTag(ignored);
            listener.onClick(v);
        }
        assertNull(nextStartedActivity(web));
        assertEquals(web.getString(R.string.toast_login_prompts), latestToastText());
        // A tel link first asks for confirmation showing the number, then starts ACTION_CALL with
        // "tel:" plus the digits, the "//" dropped.
        v.setTag("tel://4008001234");
        listener.onClick(v);
        confirm("4008001234");
        idleMainLooper();
        Intent call = nextStartedActivity(web);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());
    }
}
