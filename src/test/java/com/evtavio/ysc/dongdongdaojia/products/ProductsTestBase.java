package com.evtavio.ysc.dongdongdaojia.products;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ShopTestSupport;
import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;

import org.junit.Before;

abstract class ProductsTestBase extends ShopTestSupport {
    @Before
    public void position() {
        setPosition(LAT, LNG);
    }

    <T extends Activity> T next(Activity from, Class<T> type) {
        return start(type, nextStartedActivity(from, type));
    }

    MainActivity main() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        waitUntil(() -> ((ViewGroup) main.findViewById(R.id.fragments)).getChildCount() > 0);
        return main;
    }
}
