/*
 * Robolectric tests that walk through the product screens in the order the app opens them: detail,
 * spec sheet, coupons, promotions and consultation. Each screen after the first is started from
 * the intent the previous one launched, through next(), so the app's own navigation is followed.
 * Results are checked on the screens, in toasts, and on the shop server: cart() reads the member's
 * cart back as "SKU*quantity". Some steps switch the network mode around a single request and
 * restore it with online() before the next check.
 */
package com.evtavio.ysc.dongdongdaojia.products;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.CertVo;
import com.evtavio.ysc.dongdongdaojia.events.CertChangeEvent;
import com.evtavio.ysc.dongdongdaojia.ui.activities.SearchProductActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductConsultationActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductCouponActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductDetailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductPreferentialInfoActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductStandardsActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest extends ProductsTestBase {
    /**
     * The sheet's launch intent is peeked before the sheet is started, because tap() needs that
     * same intent to route the sheet's result back to this detail screen.
     */
    @Test // ProductDetailActivity: the product, its choose-only spec sheet confirmed through its shown buttons, add to cart and buy now
    public void productDetailAddToCartAndBuyNow() throws Exception {
        logIn("13700137000", "pass456");
        ProductDetailActivity detail = detail("4");
        waitForTexts(detail, "西湖龙井", "¥88.00", "已售45件", "库存20件", "商品咨询（1）");
        view(detail, "选择规格和数量").performClick();
        // Peeking leaves the intent queued, so sheet() below can still take and start it.
        Intent request = shadowOf(detail).peekNextStartedActivity();
        ProductStandardsActivity sheet = sheet(detail, "加入购物车", "立即购买");
        view(sheet, "50g").performClick();
        view(sheet, "袋装").performClick();
        // One raise from the starting quantity gives the 2 that shows as "2件" and as "*2" in the
        // cart.
        sheet.findViewById(R.id.raiseStockButton).performClick();
        // Robolectric does not return a finished activity's result by itself, so tap() delivers it
        // and the detail then shows the chosen SKU and quantity.
        tap(detail, request, sheet, R.id.addToCertButton);
        waitForTexts(detail, "已选：“50g”、“袋装” 2件");
        // The detail is expected to open a new sheet that keeps the earlier choice and offers only
        // the add-to-cart action.
        sheet(detail, "已选：“50g”、“袋装”", "加入购物车").findViewById(R.id.submitTextView).performClick();
        waitForToast("已加入购物车");
        // 4_3_6 is the SKU for the two chosen values, and 2 is the quantity raised above.
        assertEquals("4_3_6*2", cart());
        detail.findViewById(R.id.buyNowButton).performClick();
        request = shadowOf(detail).peekNextStartedActivity();
        // The buy-now sheet returns its choice to the detail, which then builds the order page
        // address.
        tap(detail, request, sheet(detail, "立即购买"), R.id.submitTextView);
        // The address carries the same SKU, buyAmount=2 kept from the earlier choice, and the
        // session token. The token is only known after logIn, so it is read at assertion time.
        assertEquals("https://www.shop.example//appshop/SubmmitOrder.aspx?from=signBuy&productSku=4_3_6&SessionId="
                + Preferences.getAccessToken() + "&buyAmount=2&StoreId=0", nextStartedActivity(detail, WebViewActivity.class).getStringExtra("webUrl"));
    }

    @Test // ProductStandardsActivity from a list's add-to-cart button: spec rows, SKU choice, stock limits, add to cart posts CertChangeEvent or shows the shop's refusal
    public void standardsChooseSkuAndAddToCart() throws Exception {
        SearchProductActivity list = results("西湖龙井");
        // A tap while logged out must not open the sheet. It shows a login toast and starts the
        // login screen instead.
        list.findViewById(R.id.leftAddCartBtn).performClick();
        waitForToast("请先登录");
        // The login intent is taken off the queue here, so addToCart() later waits for a newly
        // started screen.
        nextStartedActivity(list, UserLoginActivity.class);
        logIn("13700137000", "pass456");
        ProductStandardsActivity sheet = addToCart(list, ProductStandardsActivity.class);
        waitForTexts(sheet, "¥88.00", "库存20件", "100g", "袋装", "加入购物车");
        // Submitting before any spec value is chosen is refused with a toast.
        sheet.findViewById(R.id.submitTextView).performClick();
        waitForToast("请选择商品规格");
        assertValuesFit((ViewGroup) view(sheet, "100g").getParent());
        type(sheet, R.id.stockEditText, "");
        view(sheet, "100g").performClick();
        view(sheet, "袋装").performClick();
        waitForTexts(sheet, "已选：“100g”、“袋装”", "库存20件");
        EditText quantity = sheet.findViewById(R.id.stockEditText);
        // Typing 30 against a stock of 20 is clamped to the stock.
        quantity.setText("30");
        assertEquals("20", quantity.getText().toString());
        // One reduce from 20 leaves 19, the quantity that later appears as "*19".
        sheet.findViewById(R.id.reduceStockButton).performClick();
        Badge badge = new Badge();
        // The default EventBus is a shared static bus. Unregistering in the finally block keeps
        // this subscriber from outliving the test, even when the wait fails.
        EventBus.getDefault().register(badge);
        httpsOnly(); // the session goes over https only
        try {
            sheet.findViewById(R.id.submitTextView).performClick();
            waitUntil(sheet::isFinishing);
        } finally {
            EventBus.getDefault().unregister(badge);
        }
        // Exactly one CertChangeEvent must be posted by the add, and it must carry count 1.
        assertEquals(List.of(1), badge.counts);
        waitForToast("已加入购物车");
        // The normal network is restored before cart() asks the shop server.
        online();
        assertEquals("4_4_6*19", cart());

        // For a product with stock 0, the default quantity and a typed 3 are refused with two
        // different toasts.
        ProductStandardsActivity soldOut = addToCart(results("鲜榨橙汁"), ProductStandardsActivity.class);
        waitForTexts(soldOut, "库存0件");
        soldOut.findViewById(R.id.submitTextView).performClick();
        waitForToast("库存不足");
        type(soldOut, R.id.stockEditText, "3");
        soldOut.findViewById(R.id.submitTextView).performClick();
        waitForToast("数量选择有误！");
        // For this product the list's add-to-cart opens the product detail, with id 1, instead of
        // the spec sheet.
        ProductDetailActivity groupBuy = addToCart(results("红富士苹果"), ProductDetailActivity.class);
        assertEquals("1", groupBuy.getIntent().getStringExtra(ProductDetailActivity.INTENT_PARAM_ID));
        // The cart already holds 19 of the 20 in stock, so adding 2 more (21) is refused. The
        // sheet stays open and the cart line is unchanged.
        ProductStandardsActivity more = addToCart(results("西湖龙井"), ProductStandardsActivity.class);
        shown(more, "100g").performClick();
        view(more, "袋装").performClick();
        type(more, R.id.stockEditText, "2");
        more.findViewById(R.id.submitTextView).performClick();
        waitForToast("库存不足");
        assertFalse(more.isFinishing());
        assertEquals("4_4_6*19", cart());
    }

    /**
     * The same take button is reused throughout. Before login it gives an expired-login toast and
     * opens the login screen. After login it succeeds once, and a second take is refused as a
     * duplicate.
     */
    @Test // ProductCouponActivity: the product's coupons; taking one needs a live login and works once
    public void takeProductCoupon() throws Exception {
        ProductDetailActivity detail = detail("1");
        shown(detail, "领取优惠券").performClick();
        ProductCouponActivity coupons = next(detail, ProductCouponActivity.class);
        waitForTexts(coupons, "¥5.00", "满50元可用", "¥10.00", "满100元可用");
        // Searching inside the parent of the "¥5.00" text picks that coupon's take button, not the
        // "¥10.00" one.
        View take = ((View) view(coupons, "¥5.00").getParent()).findViewById(R.id.takeTextView);
        take.performClick();
        waitForToast("登录信息已失效，请重新登录");
        nextStartedActivity(coupons, UserLoginActivity.class);
        logIn("13700137000", "pass456");
        take.performClick();
        waitForToast("领取成功!");
        take.performClick();
        waitForToast("您已领取过该优惠券");
    }

    @Test // ProductPreferentialInfoActivity from the detail's 促销优惠 row: the platform's promotions, rows without one hidden
    public void productPromotions() throws Exception {
        // The seed keeps the existing act line and adds two more. The screen must list both added
        // entries under their headings and must not show the "满送：" heading.
        seed("act|4|1|满200减30", "act|4|1|满200减30\nact|0|1|满100减10\nact|0|2|满50免运费");
        ProductDetailActivity detail = detail("1");
        shown(detail, "促销优惠").performClick();
        ProductPreferentialInfoActivity info = next(detail, ProductPreferentialInfoActivity.class);
        waitForTexts(info, "满减：", "满100减10", "包邮：", "满50免运费");
        assertFalse(showsText(info, "满送："));
    }

    /**
     * A missing field sets an error on its EditText and nothing is sent. Only with both fields
     * filled does the submit reach the shop.
     */
    @Test // ProductConsultationActivity: both fields are required, then the question is sent (a member's session over https only) and counted on the product
    public void sendConsultation() throws Exception {
        logIn("13700137000", "pass456");
        ProductDetailActivity detail = detail("1");
        shown(detail, "商品咨询（1）").performClick();
        ProductConsultationActivity form = next(detail, ProductConsultationActivity.class);
        EditText contact = form.findViewById(R.id.userNameEditText), question = form.findViewById(R.id.contentEditText);
        form.findViewById(R.id.submitTextView).performClick();
        assertEquals("请输入您联系方式", String.valueOf(contact.getError()));
        contact.setText("13700137000");
        form.findViewById(R.id.submitTextView).performClick();
        assertEquals("请输入您要咨询的内容", String.valueOf(question.getError()));
        question.setText("苹果甜吗？");
        httpsOnly();
        form.findViewById(R.id.submitTextView).performClick();
        waitForToast("咨询成功!");
        online();
        assertTrue(form.isFinishing());
        // A new detail screen is started so the count of 2 comes from the server, not from the
        // first screen's loaded data.
        waitForTexts(detail("1"), "商品咨询（2）");
    }

    /**
     * The handler is public and named onEvent because greenrobot EventBus 2 finds subscriber
     * methods by that name.
     */
    public static class Badge {
        /**
         * Event counts are kept in the order the events arrive, so the test can assert both how
         * many were posted and their values.
         */
        final List<Integer> counts = new ArrayList<>();

        public void onEvent(CertChangeEvent event) {
            counts.add(event.getCount());
        }
    }

    private ProductDetailActivity detail(String id) {
        return start(ProductDetailActivity.class, new Intent().putExtra(ProductDetailActivity.INTENT_PARAM_ID, id));
    }

    /**
     * The sheet is started from the detail's next launched intent, and its texts are awaited
     * before it is returned.
     */
    private ProductStandardsActivity sheet(ProductDetailActivity detail, String... texts) throws Exception {
        ProductStandardsActivity sheet = next(detail, ProductStandardsActivity.class);
        waitForTexts(sheet, texts);
        return sheet;
    }

    /** Taps a shown button of the sheet and hands the sheet's result to the detail, as Android does when it finishes. */
    private static void tap(ProductDetailActivity detail, Intent request, ProductStandardsActivity sheet, int button) {
        View shown = sheet.findViewById(button);
        // performClick works on hidden views too, so the visibility check is what makes the test
        // fail when the button is not shown.
        assertTrue(shown.isShown());
        shown.performClick();
        // The result must be read after the click, because the sheet sets its result code and
        // intent in the click handler.
        shadowOf(detail).receiveResult(request, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
    }

    /** The member's cart as the shop server keeps it: SKU*quantity of its one line. */
    private static String cart() throws Exception {
        // Only the first cart line is read, so each caller arranges a cart with one line. An empty
        // cart makes get(0) throw.
        CertVo line = DataParser.getCertProducts(shop("GetShoppingCart"), false).get(0);
        // For example, SKU 4_4_6 with quantity 19 gives "4_4_6*19".
        return line.SkuId + "*" + line.Quantity;
    }

    private SearchProductActivity results(String keyword) throws Exception {
        SearchProductActivity list = start(SearchProductActivity.class, new Intent().putExtra("search_keyword", keyword));
        waitUntil(() -> list.findViewById(R.id.leftAddCartBtn) != null); // the keyword itself shows at once
        return list;
    }

    /**
     * A tap can start the next screen after a request, not at once, so the helper waits for the
     * launch before taking it. The caller names the screen type it expects.
     */
    private <T extends android.app.Activity> T addToCart(SearchProductActivity list, Class<T> type) throws Exception {
        list.findViewById(R.id.leftAddCartBtn).performClick();
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        return next(list, type);
    }
}
