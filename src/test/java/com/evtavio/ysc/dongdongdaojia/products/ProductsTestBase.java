package com.evtavio.ysc.dongdongdaojia.products;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ShopTestSupport;
import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;

import org.junit.Before;

import static org.junit.Assert.assertEquals;

/**
 * Each test starts at the LAT/LNG position before anything else runs.
 */
abstract class ProductsTestBase extends ShopTestSupport {
    @Before
    public void position() {
        setPosition(LAT, LNG);
    }

    <T extends Activity> T next(Activity from, Class<T> type) {
        // Starts the activity from the intent that the given one started.
        return start(type, nextStartedActivity(from, type));
    }

    MainActivity main() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        // The main screen counts as ready once a fragment sits in its container.
        waitUntil(() -> ((ViewGroup) main.findViewById(R.id.fragments)).getChildCount() > 0);
        return main;
    }

    /** With the network dropped a scroll to the end of the list asks in vain for its next page; back online, the next scroll brings it. */
    static void nextPageAfterDrop(ListView list, int rows, int allRows) throws Exception {
        waitUntil(() -> rows(list) == rows);
        offline();
        scrollToEnd(list);
        // The toast right after the scroll must be the loading one; the wait after it lasts until
        // the failed load has replaced it.
        assertEquals("正在加载下一页", latestToastText());
        waitUntil(() -> !"正在加载下一页".equals(latestToastText()));
        online();
        // Back online, the same scroll must bring the page the dropped request lost.
        scrollToEnd(list);
        waitUntil(() -> rows(list) == allRows);
    }

    /** The list's rows without its header and footer. */
    static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
