/*
 * Robolectric tests of MainActivity's category tab in its three templates, keyword search history,
 * product search with sorting and paging, and the store search reached from the home screen. The
 * template comes from seeding AppCategoryTemplateStatus: left as seeded it gives the grid, 0 the
 * tree, 2 a category list beside its products. search() starts SearchHistoryActivity from a given
 * intent, types a keyword and taps search; the result screen is then taken from the started
 * intents. The paging tests cut the network, scroll to the end, then reconnect and scroll again to
 * get the page that was lost.
 */
package com.evtavio.ysc.dongdongdaojia.products;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.SearchProductActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductDetailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.SearchHistoryActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.StoresSearchProductActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.SingleStoreActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.StoreProductDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategorySearchJobsTest extends ProductsTestBase {
    @Test // TabCategoryFragMent: the server's grid template lists the top categories; a tap shows that category's products
    public void categoryGridShowsProductsOfCategory() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.index_nav_btn_02).performClick();
        waitForTexts(main, "生鲜果蔬", "酒水饮料", "日用百货");
        tapRow(main, "生鲜果蔬");
        SearchProductActivity products = next(main, SearchProductActivity.class);
        waitForTexts(products, "红富士苹果", "海南香蕉", "西红柿");
        assertFalse(showsText(products, "西湖龙井"));
    }

    @Test // TabCategoryFragMent template 0: the tree opens and closes level by level; each level searches its own products
    public void categoryTreeLevels() throws Exception {
        // Seeds the tree template, 0, in place of the default value 1.
        seed("set|AppCategoryTemplateStatus|1", "set|AppCategoryTemplateStatus|0");
        MainActivity main = main();
        main.findViewById(R.id.index_nav_btn_02).performClick();
        waitForTexts(main, "生鲜果蔬", "水果", "蔬菜", "查看全部");
        assertFalse(showsText(main, "苹果"));
        ((View) view(main, "水果").getParent()).performClick();
        waitForTexts(main, "全部", "苹果", "香蕉");
        view(main, "苹果").performClick();
        // Each level searches with its own id: 苹果 sends 111, 全部 under 水果 sends 11, and 查看全部 sends
        // 1.
        assertEquals("111", nextStartedActivity(main).getStringExtra("search_category"));
        view(main, "全部").performClick();
        assertEquals("11", nextStartedActivity(main).getStringExtra("search_category"));
        ((View) view(main, "水果").getParent()).performClick();
        waitUntil(() -> !showsText(main, "苹果"));
        view(main, "查看全部").performClick();
        assertEquals("1", nextStartedActivity(main).getStringExtra("search_category"));
    }

    @Test // TabCategoryFragMent template 2: left category list with the products of the chosen category; after a move to the platform home it starts again from the top
    public void categoryListWithProducts() throws Exception {
        seed("set|AppCategoryTemplateStatus|1", "set|AppCategoryTemplateStatus|2");
        MainActivity main = main();
        main.findViewById(R.id.index_nav_btn_02).performClick();
        waitForTexts(main, "红富士苹果", "￥12.80", "销量:320", "海南香蕉", "西红柿");
        tapRow(main, "酒水饮料");
        waitForTexts(main, "西湖龙井", "鲜榨橙汁", "铁观音乌龙茶");
        assertFalse(showsText(main, "红富士苹果"));
        tapRow(main, "西湖龙井");
        waitForTexts(next(main, ProductDetailActivity.class), "西湖龙井");

        main.findViewById(R.id.index_nav_btn_01).performClick();
        // Accepting the move starts a five-second countdown to the platform shop; afterwards the
        // category tab starts again at its first category and no longer shows the drinks chosen
        // earlier.
        confirmMoveTo(22.70, 114.30);
        waitForTexts(main, "5s后将为您跳转至平台店");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // past the countdown
        main.findViewById(R.id.index_nav_btn_02).performClick();
        waitForTexts(main, "生鲜果蔬", "红富士苹果");
        assertFalse(showsText(main, "西湖龙井"));
    }

    @Test // template 2: a failed next page is asked for again on the next scroll to the bottom; the loading row opens nothing
    public void categoryProductsNextPageAfterAFailedOne() throws Exception {
        StringBuilder apples = new StringBuilder("set|AppCategoryTemplateStatus|2");
        // Eight more apples, ids 9 to 16, in category 111 give the list a second page.
        for (int i = 9; i <= 16; i++) {
            apples.append("\nproduct|").append(i).append("|111|苹果").append(i).append("号|1.00|1.00|1|9|0|");
        }
        seed("set|AppCategoryTemplateStatus|1", apples.toString());
        MainActivity main = main();
        main.findViewById(R.id.index_nav_btn_02).performClick();
        waitForTexts(main, "红富士苹果");
        // The fragment tagged page2 holds the template-2 product list.
        ListView products = main.getSupportFragmentManager().findFragmentByTag("page2").getView().findViewById(R.id.lvData);
        offline();
        // Offline, a drag past the bottom asks for the next page; its toast shows at once and then
        // clears once the request has failed.
        drag(products, -6000);
        assertEquals("正在加载下一页", latestToastText());
        // The last position is the loading row; clicking it must start nothing.
        int footer = products.getCount() - 1;
        waitUntil(() -> !"正在加载下一页".equals(latestToastText()));
        products.performItemClick(null, footer, products.getItemIdAtPosition(footer));
        assertNull(nextStartedActivity(main));
        online();
        // Back online, the same drag asks for the page again and brings 苹果16号, the last apple
        // seeded.
        drag(products, -6000);
        waitForTexts(main, "苹果16号");
    }

    @Test // SearchHistoryActivity: keywords searched from the category tab are kept, searched again, deleted one by one or all; the footer row is no keyword
    public void searchHistoryKeptAndCleared() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.index_nav_btn_02).performClick();
        shown(main, "搜索商品").performClick();
        // This intent is kept so the history screen can be reopened in the same state.
        Intent fromCategory = nextStartedActivity(main);
        SearchHistoryActivity history = search(fromCategory, "香蕉");
        Intent results = nextStartedActivity(history, SearchProductActivity.class);
        assertEquals("香蕉", results.getStringExtra("search_keyword"));
        // A search from the category tab covers the platform, store id "0".
        assertEquals("0", results.getStringExtra("INTENT_PARAM_STORE_ID"));
        // The history screen finishes itself once it starts the results.
        assertTrue(history.isFinishing());
        search(fromCategory, "茶");
        history = start(SearchHistoryActivity.class, fromCategory);
        waitForTexts(history, "香蕉", "茶", "删除全部");
        // The footer row holds no keyword, so a tap at its left edge must neither search nor close
        // the screen.
        tapBeside(history, "删除全部");
        assertFalse(history.isFinishing());
        row(history, "香蕉").findViewById(R.id.deleteButtonView).performClick();
        history = start(SearchHistoryActivity.class, fromCategory);
        waitForTexts(history, "茶");
        assertFalse(showsText(history, "香蕉"));
        tapRow(history, "茶");
        assertEquals("茶", nextStartedActivity(history, SearchProductActivity.class).getStringExtra("search_keyword"));
        SearchHistoryActivity last = start(SearchHistoryActivity.class, fromCategory);
        // Clicking the 删除全部 text itself asks for confirmation and then clears every keyword and
        // the footer.
        view(last, "删除全部").performClick();
        confirm("确定清空全部搜索记录吗？");
        waitUntil(() -> !showsText(last, "茶") && !showsText(last, "删除全部"));
        assertFalse(showsText(start(SearchHistoryActivity.class, fromCategory), "茶"));
    }

    @Test // SearchProductActivity: products matching a keyword two per row, sorted by price both ways, opening one; no match
    public void searchProductsByKeywordAndSort() throws Exception {
        SearchProductActivity search = next(search(new Intent(), "西"), SearchProductActivity.class);
        waitForTexts(search, "西", "西湖龙井", "￥88.00", "已售45件", "西红柿", "¥5.60");
        search.findViewById(R.id.tvOrderPrice).performClick();
        // Price sort goes up on the first click, putting 西红柿 at ¥5.60 top left, and down on the
        // second, putting 西湖龙井 at ￥88.00 there.
        waitUntil(() -> "西红柿".equals(textOf(search, R.id.tvTitleLeft)));
        search.findViewById(R.id.tvOrderPrice).performClick();
        waitUntil(() -> "西湖龙井".equals(textOf(search, R.id.tvTitleLeft)));
        // The right cell of the first row, after the descending sort, opens product id 7.
        search.findViewById(R.id.lyRight).performClick();
        assertEquals("7", nextStartedActivity(search, ProductDetailActivity.class).getStringExtra(ProductDetailActivity.INTENT_PARAM_ID));
        waitForTexts(next(search(new Intent(), "没有的商品"), SearchProductActivity.class), "没有找到相关商品");
    }

    @Test // StoresSearchProductActivity: stores near the user that sell the searched products, from the store-list home
    public void storesSellingSearchedProducts() throws Exception {
        MainActivity main = main();
        shown(main, "搜索").performClick();
        Intent fromHome = nextStartedActivity(main);
        StoresSearchProductActivity stores = next(search(fromHome, "果"), StoresSearchProductActivity.class);
        // Searching 果 lists only nearby stores that sell a match, with their distance; 南山科技园店 is
        // left out.
        waitForTexts(stores, "搜索结果", "福田中心店", "1.7km", "车公庙店", "红富士苹果");
        assertFalse(showsText(stores, "南山科技园店"));
        row(stores, "福田中心店").findViewById(R.id.storeInfoLy).performClick();
        assertEquals("1", nextStartedActivity(stores, SingleStoreActivity.class).getStringExtra("INTENT_PARAM_STORE_ID"));
        tapRow(stores, "红富士苹果");
        assertEquals("1", nextStartedActivity(stores, StoreProductDetailActivity.class).getStringExtra(StoreProductDetailActivity.INTENT_PARAM_ID));

        // An empty keyword lists every store with a collapsed 还有 row; clicking that row's parent
        // shows the rest, including 西湖龙井.
        StoresSearchProductActivity all = next(search(fromHome, ""), StoresSearchProductActivity.class);
        waitForTexts(all, "福田中心店", "还有");
        assertFalse(showsText(all, "西湖龙井"));
        ((View) row(all, "福田中心店").findViewById(R.id.moreProductCountTV).getParent()).performClick();
        waitForTexts(all, "西湖龙井");
    }

    @Test // SearchProductActivity, StoresSearchProductActivity: a next page lost to a dropped network comes with the next scroll to the end
    public void nextPageAfterDroppedNetwork() throws Exception {
        // Replaces the seeded tea line with itself plus four tissue products and six stores, so
        // both search screens need a second page.
        StringBuilder more = new StringBuilder("product|8|212|铁观音乌龙茶|36.00|45.00|60|30|0,2|");
        for (int i = 9; i <= 12; i++) more.append("\nproduct|").append(i).append("|31|纸巾").append(i).append("|3.00|4.00|1|10|0|");
        for (int i = 6; i <= 11; i++) more.append("\nstore|").append(i).append("|分店").append(i).append("|22.60|114.10|深圳市龙华区|1|0|5|00:00|23:59|false|1");
        seed("product|8|212|铁观音乌龙茶|36.00|45.00|60|30|0,2|", more.toString());
        SearchProductActivity products = next(search(new Intent(), ""), SearchProductActivity.class);
        nextPageAfterDrop(products.findViewById(R.id.gvData), 5, 6);
        MainActivity main = main();
        shown(main, "搜索").performClick();
        StoresSearchProductActivity stores = next(search(nextStartedActivity(main), ""), StoresSearchProductActivity.class);
        nextPageAfterDrop(stores.findViewById(R.id.gvData), 10, 11);
    }

    /** Taps the list row that shows the text at the row's left edge, beside the text, as a finger does. */
    private static void tapBeside(Activity a, String text) {
        // The row is the label's parent; the touch lands at x = 1, the row's left edge, halfway
        // down it.
        View row = (View) view(a, text).getParent();
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, y, 0));
        // Lets the click work posted by the list run before the test checks the screen.
        settle();
    }

    /**
     * Works both with an intent from another screen and with a blank one, for a search started on
     * its own.
     */
    private SearchHistoryActivity search(Intent intent, String keyword) {
        SearchHistoryActivity history = start(SearchHistoryActivity.class, intent);
        type(history, R.id.etSearch, keyword);
        history.findViewById(R.id.imgSearch).performClick();
        return history;
    }
}
