/*
 * Hosts one TabSingleStoreHomeFragment for the store id passed in INTENT_PARAM_STORE_ID, with its
 * tab bar turned on.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.store;

import android.os.Bundle;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseFragmentActivity;

/**
 * 单个门店首页（带门店底部栏：首页、分类、购物车）
 */
public class SingleStoreActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
    }

    @Override
    protected void initViews() {
        // Runs from setContentView after the host layout is set, so the R.id.fragments container
        // exists for the add; a missing extra leaves storeId null.
        TabSingleStoreHomeFragment fragment = new TabSingleStoreHomeFragment();
        fragment.storeId = getIntent().getStringExtra("INTENT_PARAM_STORE_ID");
        fragment.showTabBar = true;
        getSupportFragmentManager().beginTransaction().add(R.id.fragments, fragment).commit();
    }

    @Override
    protected void initData() {
    }
}
