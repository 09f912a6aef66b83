/*
 * Robolectric tests of the store-side screens: the no-store countdown and platform home, store
 * lists and tag search, a single store's home, the store cart, store product pages and the store
 * map. The simulated position decides what MainActivity shows. The far point gives the no-store
 * alert and then the platform home, and the near point gives the store list. Failed requests are
 * produced by switching the network off and counting new toasts until each request has failed. The
 * shop data are edited through seed(), and moreStores() and moreFloors() add rows so that paging
 * has a second page.
 */
package com.evtavio.ysc.dongdongdaojia.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ShopTestSupport;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.location.LocationManager;
import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.TabHomeFragMent;
import com.evtavio.ysc.dongdongdaojia.ui.activities.maps.ManualLocationActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.maps.StoreMapActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductDetailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductStandardsActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.SearchHistoryActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.NoStoreAlertFragment;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.SingleStoreActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.SingleStoreCategoryActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.StoreCartActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.StoreProductDetailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.StoreProductPreferentialInfoActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.StoresActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.TabStoresHomeFragment;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.TagStoresSearchActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.OnWebClickListener;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.WebViewActivity;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 3600dp-tall screen lets a ListView lay out many rows at once, so text checks can see rows
 * without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3600dp")
public class StoreJobsTest extends ShopTestSupport {
    /**
     * No seeded store serves the far point, which gives the no-store alert and out-of-range
     * products. None serves the second point either, which gives empty store lists.
     */
    private static final double FAR_LAT = 22.70, FAR_LNG = 114.30;
    private static final double GZ_LAT = 23.1370, GZ_LNG = 113.3210;

    /**
     * Runs before every test, so each test starts with a newly made LocationManager before any
     * position is set.
     */
    @Before
    public void setUp() {
        freshLocationManager();
    }

    /** NoStoreAlertFragment: far from every store the countdown ends on the platform home (not once the app is closed); a tab chosen then stays (mend 8). */
    @Test
    public void noStoreAlertCountsDownToPlatformHome() throws Exception {
        setPosition(FAR_LAT, FAR_LNG);
        MainActivity closed = start(MainActivity.class, null);
        waitUntil(() -> home(closed) instanceof NoStoreAlertFragment);
        // Closing the first app and ticking one second checks that its countdown does not switch
        // any later screen.
        closeScreens();
        tick();
        MainActivity main = start(MainActivity.class, null);
        waitUntil(() -> home(main) instanceof NoStoreAlertFragment);
        TextView time = main.findViewById(R.id.timeTV);
        // The countdown starts at 5s. Four one-second ticks bring it to 1s, and the fifth tick
        // switches to the platform home.
        assertEquals("5s后将为您跳转至平台店", time.getText().toString());
        // The footer and the manual-locate control stay hidden while the alert is shown.
        assertEquals(View.GONE, main.findViewById(R.id.ly_footer_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.manualLocate).getVisibility());
        for (int i = 0; i < 4; i++) {
            tick();
        }
        assertEquals("1s后将为您跳转至平台店", time.getText().toString());
        assertTrue(home(main) instanceof NoStoreAlertFragment);
        tick();
        waitUntil(() -> home(main) instanceof TabHomeFragMent && showsText(main, "热销商品"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ly_footer_view).getVisibility());
        // After another tab is chosen the home fragment is hidden. A pause and resume of the first
        // screen, with the looper idled, must not bring the home back.
        main.findViewById(R.id.index_nav_btn_02).performClick();
        waitUntil(() -> home(main).isHidden());
        screens.get(0).pause().resume(); // one opened from 分类 and left
        idleMainLooper();
        assertTrue(home(main).isHidden());
    }

    /** TabHomeFragMent: default data, topics, red packet; a product tile opens its detail. */
    @Test
    public void platformHomeShowsDefaultData() throws Exception {
        MainActivity main = platformHome();
        List<String> texts = screenTexts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("生鲜果蔬", "日用百货", "抽纸三连包", "¥15.90", "已售800件", "铁观音乌龙茶")));
        assertFalse(texts.contains("西湖龙井"));
        assertTrue(texts.contains("首次登录APP即可享10.00元红包"));
        // The platform home writes its default data to default.json in the cache directory, and a
        // later test edits that file.
        assertTrue(new String(Files.readAllBytes(new File(main.getCacheDir(), "default.json").toPath()), StandardCharsets.UTF_8)
                .contains("门店自提更优惠"));
        // near() climbs from the title text to the nearest ancestor holding ly_left, which is the
        // tile's tappable area.
        near(view(main, "抽纸三连包"), R.id.ly_left).performClick();
        assertEquals("6", waitForNextStartedActivity(ProductDetailActivity.class).getStringExtra(ProductDetailActivity.INTENT_PARAM_ID));
    }

    /** TabHomeFragMent rules: sign-in errors and results, red packet login, customer service, cached topics reused, unknown topic kinds left out, a new version kept only once its topics came. */
    @Test
    public void platformHomeSignInRedPacketAndTopicCache() throws Exception {
        // The seed switches customer service on for this test.
        seed("set|IsSupportMQService|false", "set|IsSupportMQService|true");
        MainActivity main = platformHome();
        // Signing in while logged out gives the expired-login toast.
        main.findViewById(R.id.signButtonView).performClick();
        waitForToast("登录已失效，请重新登录");
        View redPacket = (View) main.findViewById(R.id.redpacketTextView).getParent();
        // The red packet row opens the login screen. After logging in there, the row is hidden.
        redPacket.performClick();
        logIn(start(UserLoginActivity.class, waitForNextStartedActivity(UserLoginActivity.class)), "13700137000", "pass456");
        assertEquals(View.GONE, redPacket.getVisibility());
        httpsOnly(); // the session goes over https only
        main.findViewById(R.id.signButtonView).performClick();
        waitForToast("签到成功！ +10分");
        online();
        // A second sign-in on the same session is refused as already done.
        main.findViewById(R.id.signButtonView).performClick();
        waitForToast("你已签到！");
        // With the member info cleared but the session kept, customer service must still open its
        // conversation screen.
        Preferences.setMemberinfo(null); // the stored member lost, the session kept
        main.findViewById(R.id.img_mq_service).performClick();
        waitForNextStartedActivity(MQConversationActivity.class);
        File cache = new File(main.getCacheDir(), "default.json");
        // The cached file gets a renamed nav text and topic type 9 rewritten to 30. The
        // pull-to-refresh below shows the renamed text, so the cached file is used instead of
        // being fetched again.
        Files.write(cache.toPath(), new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8)
                .replace("生鲜果蔬", "缓存导航").replace("\"type\":9", "\"type\":30").getBytes(StandardCharsets.UTF_8));
        drag(main.findViewById(R.id.lvData), 800);
        waitUntil(() -> showsText(main, "缓存导航"));

        // The new topic version points at https, and clearing the https proxy makes that fetch
        // fail with a toast.
        seed("set|Host|http:", "set|Host|https:"); // a new topic version, its file on https
        System.clearProperty("https.proxyHost"); // which this time cannot be reached
        // The toast count is taken before the drag, so the wait only ends on a toast from this
        // refresh.
        int toasts = ShadowToast.shownToastCount();
        drag(main.findViewById(R.id.lvData), 800);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        online();
        // Back online, the next refresh downloads the new version's topics, and the original nav
        // text replaces the edited cache.
        drag(main.findViewById(R.id.lvData), 800);
        waitUntil(() -> showsText(main, "生鲜果蔬"));
    }

    /** TabStoresHomeFragment: banners, tags and stores near the user; a store, a tag and customer service open their screens. */
    @Test
    public void storeListHomeOpensStoresAndTags() throws Exception {
        // The seed switches customer service on for the store-list home.
        seed("set|IsOpenMeiQiaService|false", "set|IsOpenMeiQiaService|true");
        setPosition(LAT, LNG);
        MainActivity main = start(MainActivity.class, null);
        waitUntil(() -> home(main) instanceof TabStoresHomeFragment && showsText(main, "南山科技园店") && showsText(main, "免运费"));
        List<String> texts = screenTexts(main);
        // "|  1.7km" is the distance text shown for a store near the user's position.
        assertTrue(texts.toString(), texts.containsAll(List.of("水果生鲜", "24小时", "福田中心店", "|  1.7km", "红富士苹果", "首页", "分类", "购物车", "我的")));
        // near() finds the info area of the row holding "华强北店", so store 2 is opened and not
        // another row's store.
        near(view(main, "华强北店"), R.id.storeInfoLy).performClick();
        assertEquals("2", waitForNextStartedActivity(SingleStoreActivity.class).getStringExtra("INTENT_PARAM_STORE_ID"));
        // The tag button next to "24小时" opens the tag search with that tag's id and name.
        near(view(main, "24小时"), R.id.homeNavgateImageView1).performClick();
        Intent tag = waitForNextStartedActivity(TagStoresSearchActivity.class);
        assertEquals("2", tag.getStringExtra(TagStoresSearchActivity.INTENT_PARAM_TAG_ID));
        assertEquals("24小时", tag.getStringExtra(TagStoresSearchActivity.INTENT_PARAM_TAG_NAME));
        logIn("13700137000", "pass456");
        // With the member info cleared but the session kept, customer service must still open.
        Preferences.setMemberinfo(null); // the session kept without its member info
        main.findViewById(R.id.img_mq_service).performClick();
        waitForNextStartedActivity(MQConversationActivity.class);
    }

    /** Store list rules: nearest first, no minimum shown when 0, activities expand, paging ends. */
    @Test
    public void storeListOrderMinimumActivitiesAndPaging() throws Exception {
        setPosition(LAT, LNG);
        MainActivity main = start(MainActivity.class, null);
        waitUntil(() -> showsText(main, "南山科技园店"));
        List<String> texts = screenTexts(main);
        // Each store name's index in the screen texts must be found and come before the next one.
        // Because each later index is greater than an earlier one that is at least 0, the last is
        // found too.
        int[] order = {texts.indexOf("福田中心店"), texts.indexOf("车公庙店"), texts.indexOf("华强北店"), texts.indexOf("罗湖东门店"),
                texts.indexOf("南山科技园店")};
        for (int i = 1; i < order.length; i++) {
            assertTrue(texts.toString(), order[i - 1] >= 0 && order[i - 1] < order[i]);
        }
        // A store with a minimum order shows it, and the store seeded without one hides the field.
        assertEquals("20.00", ((TextView) near(view(main, "福田中心店"), R.id.minOrderPriceTV)).getText().toString());
        assertFalse(near(view(main, "南山科技园店"), R.id.minOrderPriceTV).isShown());
        assertFalse(showsText(main, "满50免运费"));
        // The activities line starts folded: "满50免运费" is hidden until "2个活动" is tapped.
        view(main, "2个活动").performClick();
        waitUntil(() -> showsText(main, "满50免运费"));
        // A long upward drag scrolls to the list end, where the last page ends with the all-loaded
        // toast.
        drag(main.findViewById(R.id.lvData), -6000);
        waitForToast("数据已全部加载");
    }

    /** StoresActivity: a store-list link opens the nearby stores with the footer, without home rows. */
    @Test
    public void storesActivityFromStoreListLink() throws Exception {
        locate(LAT, LNG);
        Activity host = startScreen(Activity.class, null);
        View link = new View(host);
        // The link is carried in the View's tag, which OnWebClickListener reads to choose the
        // screen it starts.
        link.setTag("http://www.shop.example/Appshop/StoreList.aspx");
        new OnWebClickListener(host).onClick(link);
        StoresActivity stores = start(StoresActivity.class, waitForNextStartedActivity(StoresActivity.class));
        waitUntil(() -> showsText(stores, "南山科技园店"));
        // Opened this way, the store list shows the stores without the home's banner and tag rows,
        // but with the footer.
        assertFalse(showsText(stores, "水果生鲜"));
        assertTrue(stores.findViewById(R.id.ly_footer_view).isShown());
        // After recreating the screen, the fragment container must hold exactly one fragment and
        // still no home rows.
        StoresActivity turned = (StoresActivity) screens.get(screens.size() - 1).recreate().get(); // the screen turned
        waitUntil(() -> showsText(turned, "南山科技园店"));
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.fragments)).getChildCount());
        assertFalse(showsText(turned, "水果生鲜"));
        // The footer's third tab closes this screen.
        turned.findViewById(R.id.index_nav_btn_03).performClick();
        assertTrue(turned.isFinishing());
    }

    /** Store list paging: a refresh the shop answers with an error, then one the network drops, keep the stores shown and the next page. */
    @Test
    public void storesActivityPagesAfterFailedRefreshes() throws Exception {
        locate(LAT, LNG);
        // Adds nine stores, 14 in all, so the list has a next page.
        moreStores();
        StoresActivity stores = start(StoresActivity.class, null);
        ListView list = stores.findViewById(R.id.lvData);
        waitUntil(() -> showsText(stores, "南山科技园店"));
        // Store 1's latitude is replaced with a non-number, so the shop answers the refresh with
        // an error. The stores already shown must stay.
        seed("store|1|福田中心店|22.5431|", "store|1|福田中心店|x|");
        drag(list, 800);
        waitForToast("参数格式不正确");
        assertTrue(showsText(stores, "南山科技园店"));
        moreStores();
        failedRefresh(list, 1);
        // The drag scrolls to the end to load the next page. The wait ends once the count passes
        // the first page.
        drag(list, -6000);
        waitUntil(() -> list.getAdapter().getCount() > 12);
        settle();
        // settle() then lets any further loading run. The exact count of 16 shows the next page
        // was added once, not twice.
        assertEquals(16, list.getAdapter().getCount()); // 14 stores, the pull row and the footer
    }

    /** TagStoresSearchActivity: only the stores with the tag, each opening its store home. */
    @Test
    public void tagStoresSearchShowsTaggedStores() throws Exception {
        locate(LAT, LNG);
        // Tag 2 lists 车公庙店 and 福田中心店 but not 华强北店, and the tag name becomes the title.
        TagStoresSearchActivity tag = start(TagStoresSearchActivity.class, tagIntent("2", "24小时"));
        waitUntil(() -> showsText(tag, "车公庙店"));
        assertEquals("24小时", textOf(tag, R.id.tvTitle));
        assertTrue(showsText(tag, "福田中心店"));
        assertFalse(showsText(tag, "华强北店"));
        near(view(tag, "车公庙店"), R.id.storeInfoLy).performClick();
        assertEquals("3", waitForNextStartedActivity(SingleStoreActivity.class).getStringExtra("INTENT_PARAM_STORE_ID"));
    }

    /** Tag search paging: a refresh the network drops keeps the next page. */
    @Test
    public void tagStoresSearchPagesAfterFailedRefresh() throws Exception {
        locate(LAT, LNG);
        moreStores();
        TagStoresSearchActivity tag = start(TagStoresSearchActivity.class, tagIntent("2", "24小时"));
        ListView list = tag.findViewById(R.id.storesListView);
        waitUntil(() -> showsText(tag, "车公庙店"));
        // One refresh fails while offline, and the next page must still load afterwards.
        failedRefresh(list, 1);
        drag(list, -6000);
        waitUntil(() -> list.getAdapter().getCount() > 12);
        settle();
        // Exactly 13 rows after settling means the extra page came only once.
        assertEquals(13, list.getAdapter().getCount()); // 11 stores with the tag, the pull row and the footer
    }

    /** Store lists with no store in range show their own empty views. */
    @Test
    public void emptyStoreListsShowEmptyViews() throws Exception {
        locate(GZ_LAT, GZ_LNG);
        StoresActivity stores = start(StoresActivity.class, null);
        // The loading view turning invisible marks the end of the request. The empty text and the
        // 周边推荐 row are checked only after that.
        waitUntil(() -> stores.findViewById(R.id.lyLoading).getVisibility() == View.INVISIBLE);
        assertTrue(showsText(stores, "很抱歉，周边没有可提供服务的门店"));
        assertTrue(showsText(stores, "周边推荐"));
        TagStoresSearchActivity tag = start(TagStoresSearchActivity.class, tagIntent("3", "免运费"));
        // The tag search shows a dialog while loading. Once it closes, the empty layout must show
        // the tag's name.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        View empty = tag.findViewById(R.id.layout_empty);
        assertTrue(empty.isShown());
        assertEquals("免运费", textOf(empty, R.id.tagNameTV));
    }

    /** TabSingleStoreHomeFragment in SingleStoreActivity: base info and floors; add to cart; the cart tab shows it. */
    @Test
    public void singleStoreHomeAddsToCart() throws Exception {
        locate(LAT, LNG);
        logIn("13700137000", "pass456");
        SingleStoreActivity store = start(SingleStoreActivity.class, storeIntent("1"));
        // The store home loads its base info and floors. The assertions cover opening hours,
        // minimum order, delivery fee, an activity and the floor products.
        waitUntil(() -> showsText(store, "日用百货"));
        List<String> texts = screenTexts(store);
        assertTrue(texts.toString(), texts.containsAll(List.of("福田中心店", "00:00至23:59", "￥20.00起送", "配送费￥5.00",
                "满100减10", "生鲜果蔬", "酒水饮料", "有机菠菜", "4.20")));
        // The spinach product's own add-to-cart opens the spec sheet. The submit adds quantity 1
        // and finishes the sheet.
        near(view(store, "有机菠菜"), R.id.addCartBtn).performClick();
        ProductStandardsActivity standards = start(ProductStandardsActivity.class, waitForNextStartedActivity(ProductStandardsActivity.class));
        standards.findViewById(R.id.submitTextView).performClick();
        waitUntil(standards::isFinishing);
        assertEquals("已加入购物车", latestToastText());
        store.findViewById(R.id.cartButton).performClick();
        StoreCartActivity cart = start(StoreCartActivity.class, waitForNextStartedActivity(StoreCartActivity.class));
        waitUntil(() -> showsText(cart, "有机菠菜"));
        // The store cart shows the added spinach line with quantity 1.
        assertEquals("1", ((TextView) near(view(cart, "有机菠菜"), R.id.quantityTextView)).getText().toString());
        cart.findViewById(R.id.imgBack).performClick();
        assertTrue(cart.isFinishing());
    }

    /** Store home rules: on the tab's home an address tap picks a place; paused store, delivery texts, an address tap does nothing here (mend 11), floor and search links, the category and home tabs. */
    @Test
    public void singleStoreHomeStatusTextsAndLinks() throws Exception {
        // The position equals store 1's coordinates (the map test's geo URI has them), so
        // MainActivity opens on that store's home.
        setPosition(22.5431, 114.0579);
        MainActivity main = start(MainActivity.class, null);
        waitUntil(() -> showsText(main, "福田中心店") && main.findViewById(R.id.redpacketTextView).isShown());
        // A touch through the window is used here, so a view drawn over the address would take it.
        // On the tab's home it starts ManualLocationActivity.
        tap(main.findViewById(R.id.addressTV));
        nextStartedActivity(main, ManualLocationActivity.class);
        locate(LAT, LNG);
        // Store 5 is paused, so opening it gives only the paused toast.
        start(SingleStoreActivity.class, storeIntent("5"));
        waitForToast("很抱歉，门店歇业中，门店暂不提供服务");
        SingleStoreActivity store = start(SingleStoreActivity.class, storeIntent("4"));
        waitUntil(() -> showsText(store, "日用百货"));
        // Store 4 has an empty minimum text and an 8.00 delivery fee.
        assertEquals("", textOf(store, R.id.minOrderPriceTV));
        assertEquals("配送费￥8.00", textOf(store, R.id.deliveryPriceTV));
        // Inside SingleStoreActivity the same address tap must start nothing.
        tap(store.findViewById(R.id.addressTV));
        assertNull(shadowOf(application()).getNextStartedActivity());
        near(view(store, "日用百货"), R.id.floorImgView).performClick();
        // The floor image link carries the store id 4 and the image id 3.
        assertTrue(waitForNextStartedActivity(WebViewActivity.class).getStringExtra("webUrl").endsWith("/appshop/StoreMarketing?StoreId=4&ImageId=3"));
        store.findViewById(R.id.searchButtonView).performClick();
        assertEquals("4", waitForNextStartedActivity(SearchHistoryActivity.class).getStringExtra("INTENT_PARAM_STORE_ID"));
        store.findViewById(R.id.categoryButton).performClick();
        SingleStoreCategoryActivity category = start(SingleStoreCategoryActivity.class, waitForNextStartedActivity(SingleStoreCategoryActivity.class));
        waitUntil(() -> showsText(category, "日用百货"));
        // The store's category screen lists only 日用百货, not 酒水饮料.
        assertFalse(showsText(category, "酒水饮料"));
        category.findViewById(R.id.imgBack).performClick();
        assertTrue(category.isFinishing());
        store.findViewById(R.id.homeButton).performClick();
        assertTrue(store.isFinishing());
    }

    /** TabStoreCartFragMent in StoreCartActivity: login from the cart, one store's lines selected and settled. */
    @Test
    public void storeCartSettlesOneStore() throws Exception {
        StoreCartActivity cart = start(StoreCartActivity.class, null);
        assertTrue(showsText(cart, "登录后可查看购物车"));
        cart.findViewById(R.id.loginButton).performClick();
        Intent loginIntent = waitForNextStartedActivity(UserLoginActivity.class);
        logIn(start(UserLoginActivity.class, loginIntent), "13700137000", "pass456");
        fillCart();
        // The login result is delivered by hand, as the cart would receive it. This makes the cart
        // load the lines added by fillCart().
        shadowOf(cart).receiveResult(loginIntent, Activity.RESULT_OK, null);
        waitUntil(() -> showsText(cart, "海南香蕉"));
        TextView total = cart.findViewById(R.id.totalTextView), submit = cart.findViewById(R.id.submitButtonView);
        assertEquals("￥0.00", total.getText().toString());
        near(view(cart, "福田中心店"), R.id.groupSelectedCheckBox).performClick();
        // Selecting the store 1 group gives 2 × 4.20 = 8.40 for spinach plus 15.90 for the tissue
        // pack, 24.30 in all. The button counts 2 + 1 = 3 items.
        assertEquals("￥24.30", total.getText().toString());
        assertEquals("结算(3)", submit.getText().toString());
        submit.performClick();
        // Only the selected store's lines, 3_0 and 6_0, go into the order address, together with
        // StoreId=1.
        assertEquals("https://www.shop.example//appshop/SubmmitOrder.aspx?ckids=3_0,6_0&SessionId=" + Preferences.getAccessToken()
                + "&StoreId=1", waitForNextStartedActivity(WebViewActivity.class).getStringExtra("webUrl"));
    }

    /** Cart rules: one store at a time, quantity change, select-all totals (mend 6), delete, expired session. */
    @Test
    public void storeCartRulesSelectAllDeleteAndExpiredSession() throws Exception {
        logIn("13700137000", "pass456");
        fillCart();
        StoreCartActivity cart = start(StoreCartActivity.class, null);
        waitUntil(() -> showsText(cart, "海南香蕉"));
        TextView total = cart.findViewById(R.id.totalTextView), submit = cart.findViewById(R.id.submitButtonView);
        near(view(cart, "有机菠菜"), R.id.selectedCheckBox).performClick();
        // The spinach line alone is 2 × 4.20 = 8.40.
        assertEquals("￥8.40", total.getText().toString());
        near(view(cart, "海南香蕉"), R.id.selectedCheckBox).performClick();
        // Adding the store 4 banana line to a store 1 selection is refused with a toast.
        assertEquals("不同门店的商品不能同时选择", latestToastText());
        near(view(cart, "有机菠菜"), R.id.ascendButtonView).performClick();
        waitUntil(() -> "3".contentEquals(((TextView) near(view(cart, "有机菠菜"), R.id.quantityTextView)).getText()));
        // Spinach raised to 3 gives 3 × 4.20 = 12.60.
        assertEquals("￥12.60", total.getText().toString());
        near(view(cart, "抽纸三连包"), R.id.selectedCheckBox).performClick();
        near(view(cart, "有机菠菜"), R.id.decreaseButtonView).performClick(); // both lines stay selected
        waitUntil(() -> "2".contentEquals(((TextView) near(view(cart, "有机菠菜"), R.id.quantityTextView)).getText()));
        // With both store 1 lines selected and spinach back at 2, the total is 8.40 + 15.90 =
        // 24.30.
        assertEquals("￥24.30", total.getText().toString());
        near(view(cart, "有机菠菜"), R.id.ascendButtonView).performClick();
        // Spinach at 3 again gives 12.60 + 15.90 = 28.50.
        waitUntil(() -> "￥28.50".contentEquals(total.getText()));
        failedRefresh(cart.findViewById(R.id.certListView), 1);
        // After a failed refresh, a successful one reloads the cart with nothing selected, so the
        // total returns to 0.00.
        drag(cart.findViewById(R.id.certListView), 800); // read again: nothing selected
        waitUntil(() -> "￥0.00".contentEquals(total.getText()));
        // The toolbar button switches the cart to its edit mode. There select-all takes all three
        // lines, 35.00 for 3 + 1 + 1 = 5 items, which puts the banana line at 6.50.
        cart.findViewById(R.id.rightToolbarButton).performClick();
        cart.findViewById(R.id.selectAllCheckBox).performClick();
        assertEquals("￥35.00", total.getText().toString());
        assertEquals("结算(5)", submit.getText().toString());
        cart.findViewById(R.id.deleteButtonView).performClick();
        // The deletion only runs after its dialog is confirmed, and then the cart shows as empty.
        confirm();
        waitForToast("删除成功");
        waitUntil(() -> showsText(cart, "购物车还是空的"));
        Preferences.setAccessToken("expired");
        // With a token the server rejects, a pause and resume reload the cart. The cart shows the
        // login prompt and the member is logged out.
        screens.get(screens.size() - 1).pause().resume();
        waitUntil(() -> showsText(cart, "登录后可查看购物车"));
        assertEquals("登录已失效，请重新登录", latestToastText());
        assertFalse(loggedIn());
    }

    /** Store home paging: after a reload of a full first page and a failed reload the next page comes, once; the map waits for the store. */
    @Test
    public void singleStoreHomePagesAfterReloads() throws Exception {
        // Eleven floors in store 1 make the first page full (10 floors) and leave one for a second
        // page.
        moreFloors("楼层1");
        locate(LAT, LNG);
        offline();
        SingleStoreActivity store = start(SingleStoreActivity.class, storeIntent("1"));
        ListView list = store.findViewById(R.id.lvData);
        // Started offline, the store home's requests fail, and two toasts mark that.
        waitUntil(() -> ShadowToast.shownToastCount() >= 2);
        store.findViewById(R.id.mapTV).performClick();
        // Before the store has loaded, the map link starts nothing.
        assertNull(shadowOf(application()).getNextStartedActivity());
        online();
        drag(list, 800);
        // A full first page is 14 rows: the store rows, 10 floors, the pull row and the footer.
        waitUntil(() -> showsText(store, "楼层1") && list.getAdapter().getCount() == 14); // the store rows, 10 floors, the pull row and the footer
        // Renaming the first floor shows that the second pull really reloads a full first page.
        moreFloors("新楼层1");
        drag(list, 800); // the same number of floors again
        waitUntil(() -> showsText(store, "新楼层1"));
        // The failed reload makes two requests, so two new toasts are awaited.
        failedRefresh(list, 2);
        drag(list, -6000);
        waitUntil(() -> list.getAdapter().getCount() > 14);
        settle();
        // Exactly 15 rows after settling means the eleventh floor was added once.
        assertEquals(15, list.getAdapter().getCount());
    }

    /** StoreProductDetailActivity: a store product from the store home, with the store's activities. */
    @Test
    public void storeProductDetailFromStoreHome() throws Exception {
        locate(LAT, LNG);
        SingleStoreActivity store = start(SingleStoreActivity.class, storeIntent("1"));
        waitUntil(() -> showsText(store, "红富士苹果"));
        // Tapping the product image opens the store product detail with store id 1. That screen
        // shows the price and two of the store's activities, hides the gift row and enables
        // add-to-cart.
        near(view(store, "红富士苹果"), R.id.imgView).performClick();
        Intent intent = waitForNextStartedActivity(StoreProductDetailActivity.class);
        assertEquals("1", intent.getStringExtra(StoreProductDetailActivity.INTENT_STORE_ID));
        StoreProductDetailActivity detail = start(StoreProductDetailActivity.class, intent);
        waitUntil(() -> showsText(detail, "红富士苹果"));
        assertTrue(showsText(detail, "¥12.80"));
        assertTrue(showsText(detail, "满减：满100减10"));
        assertTrue(showsText(detail, "免运费：满50免运费"));
        assertFalse(detail.findViewById(R.id.giftTV).isShown());
        assertTrue(detail.findViewById(R.id.addToCartButton).isEnabled());
    }

    /** StoreProductPreferentialInfoActivity: the activities of the tapped kind only. */
    @Test
    public void storePreferentialInfoListsChosenKind() throws Exception {
        locate(LAT, LNG);
        StoreProductDetailActivity detail = start(StoreProductDetailActivity.class, detailIntent("1", "1"));
        waitUntil(() -> showsText(detail, "免运费：满50免运费"));
        // Each activity row opens the preferential list for its own kind. The freight row lists
        // only free-delivery entries, and the reduce row lists only reductions.
        detail.findViewById(R.id.freightTV).performClick();
        StoreProductPreferentialInfoActivity info = start(StoreProductPreferentialInfoActivity.class,
                waitForNextStartedActivity(StoreProductPreferentialInfoActivity.class));
        assertTrue(showsText(info, "满50免运费"));
        assertFalse(showsText(info, "满100减10"));
        info.findViewById(R.id.imgBack).performClick();
        assertTrue(info.isFinishing());
        detail.findViewById(R.id.reduceTV).performClick();
        info = start(StoreProductPreferentialInfoActivity.class, waitForNextStartedActivity(StoreProductPreferentialInfoActivity.class));
        assertTrue(showsText(info, "满100减10"));
        assertFalse(showsText(info, "满50免运费"));
    }

    /** Store product states: out of the delivery range and a paused store block buying. */
    @Test
    public void storeProductDetailOutOfRangeAndPaused() throws Exception {
        locate(FAR_LAT, FAR_LNG);
        // Product 1 of store 1 seen from the far point shows the out-of-range text with
        // add-to-cart disabled. Product 6 of the paused store 5 has buy-now disabled.
        StoreProductDetailActivity far = start(StoreProductDetailActivity.class, detailIntent("1", "1"));
        waitUntil(() -> showsText(far, "服务范围超区"));
        assertFalse(far.findViewById(R.id.addToCartButton).isEnabled());
        StoreProductDetailActivity paused = start(StoreProductDetailActivity.class, detailIntent("6", "5"));
        waitUntil(() -> showsText(paused, "歇业中"));
        assertFalse(paused.findViewById(R.id.buyNowButton).isEnabled());
    }

    /** StoreMapActivity: opened from the store home's map link, hands the store position to a map app. */
    @Test
    public void storeMapOpensGeoIntent() throws Exception {
        locate(LAT, LNG);
        SingleStoreActivity store = start(SingleStoreActivity.class, storeIntent("1"));
        waitUntil(() -> showsText(store, "日用百货"));
        store.findViewById(R.id.mapTV).performClick();
        StoreMapActivity map = start(StoreMapActivity.class, waitForNextStartedActivity(StoreMapActivity.class));
        assertTrue(showsText(map, "福田中心店"));
        assertTrue(showsText(map, "深圳市福田区福华一路88号"));
        map.findViewById(R.id.openMapButton).performClick();
        Intent geo = shadowOf(application()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The map button hands the store's coordinates to another app through a geo URI with a
        // query label.
        assertTrue(geo.getDataString(), geo.getDataString().startsWith("geo:22.5431,114.0579?q=22.5431,114.0579("));
    }

    private MainActivity platformHome() throws Exception {
        // Brings up the platform home the way a user far from all stores reaches it. The five
        // one-second ticks run the 5s countdown to its end.
        setPosition(FAR_LAT, FAR_LNG);
        MainActivity main = start(MainActivity.class, null);
        waitUntil(() -> home(main) instanceof NoStoreAlertFragment);
        for (int i = 0; i < 5; i++) {
            tick();
        }
        waitUntil(() -> showsText(main, "抽纸三连包") && showsText(main, "生鲜果蔬"));
        return main;
    }

    private static void tick() {
        // The main looper's clock moves on one second, running the delayed posts that fall due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Fragment home(MainActivity main) {
        // The main screen's first page is the fragment tagged "page1". It is the alert, the
        // platform home or the store list, depending on the position.
        return main.getSupportFragmentManager().findFragmentByTag("page1");
    }

    private static void locate(double lat, double lng) throws InterruptedException {
        setPosition(lat, lng);
        LocationManager.getInstance().startLocation();
        // Screens started directly, not through MainActivity, need a location already found, so
        // the helper waits until LocationManager holds one.
        waitUntil(() -> LocationManager.getInstance().getBdLocation() != null);
    }

    /** Nine more stores with the tag 24小时, each farther than the seed's. */
    private static void moreStores() throws IOException {
        StringBuilder stores = new StringBuilder();
        // Ids 6 to 14 give nine stores. The latitude grows from 22.63 at i = 6 to 22.71 at i = 14.
        for (int i = 6; i <= 14; i++) {
            stores.append("store|").append(i).append("|远郊店").append(i).append('|').append(22.57 + 0.01 * i)
                    .append("|114.0415|深圳市远郊路").append(i).append("号|3|0|5|00:00|23:59|false|2\n");
        }
        // The new store lines go in just before the text "tag|1|" in the seed.
        seed("tag|1|", stores + "tag|1|");
    }

    /** Eight more floors in store 1 (11 in all), the first with the given name. */
    private static void moreFloors(String first) throws IOException {
        StringBuilder floors = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            // With i from 1 to 8, each floor gets category id "4" + i (41 to 48) and one product,
            // id "10" + i (101 to 108), in that category.
            floors.append("cat|4").append(i).append("|0|").append(i == 1 ? first : "楼层" + i).append('\n')
                    .append("product|10").append(i).append("|4").append(i).append("|货品").append(i).append("|1.00|2.00|1|10|1|\n");
        }
        // The floors go in just before the text "# coupon|" in the seed.
        seed("# coupon|", floors + "# coupon|");
    }

    /** A pull-to-refresh while the network is down, until its requests have failed. */
    private static void failedRefresh(View list, int requests) throws InterruptedException {
        offline();
        // The toast count is taken before the drag, so only this refresh's failures count. Each
        // failed request is expected to add one toast.
        int toasts = ShadowToast.shownToastCount();
        drag(list, 800);
        waitUntil(() -> ShadowToast.shownToastCount() >= toasts + requests);
        online();
    }

    /**
     * Three cart lines: 3_0 × 2 and 6_0 × 1 in store 1, and 2_0 × 1 in store 4.
     */
    private static void fillCart() throws Exception {
        shop("addToCart&SkuId=3_0&Quantity=2&StoreId=1");
        shop("addToCart&SkuId=6_0&Quantity=1&StoreId=1");
        shop("addToCart&SkuId=2_0&Quantity=1&StoreId=4");
    }

    private static Intent storeIntent(String id) {
        return new Intent(application(), SingleStoreActivity.class).putExtra("INTENT_PARAM_STORE_ID", id);
    }

    private static Intent tagIntent(String id, String name) {
        return new Intent(application(), TagStoresSearchActivity.class)
                .putExtra(TagStoresSearchActivity.INTENT_PARAM_TAG_ID, id).putExtra(TagStoresSearchActivity.INTENT_PARAM_TAG_NAME, name);
    }

    private static Intent detailIntent(String productId, String storeId) {
        return new Intent(application(), StoreProductDetailActivity.class)
                .putExtra(StoreProductDetailActivity.INTENT_PARAM_ID, productId).putExtra(StoreProductDetailActivity.INTENT_STORE_ID, storeId);
    }

    private static View near(View view, int id) {
        // Each step searches the whole subtree of one more ancestor. The first ancestor that holds
        // the id wins, which picks the control in the same row as the given view. The search fails
        // once the root has been searched.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View found = v.findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no view " + id);
    }

    /** A finger's tap at the middle of the view, through its window: a view drawn over it takes the tap. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The tap point is the view's centre in window coordinates, because the touch is sent to
        // the root view.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The up event is stamped 50 ms after the down, which is short enough to count as a tap.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // View posts its click after the up event, so the looper is idled to let it run.
        idleMainLooper();
    }
}
