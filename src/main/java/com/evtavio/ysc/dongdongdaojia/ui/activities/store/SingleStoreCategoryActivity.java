/*
 * Shows a store's product categories in a TabCategoryFragMent placed in a bare host layout, and
 * closes this screen when the fragment's back arrow is tapped.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.store;

import android.os.Bundle;
import android.view.View;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ui.activities.TabCategoryFragMent;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseFragmentActivity;

/**
 * 门店的商品分类
 */
public class SingleStoreCategoryActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
    }

    @Override
    protected void initViews() {
        // Runs from setContentView once the host layout is in place; storeId comes from
        // INTENT_PARAM_STORE_ID and is null when the extra is missing, and showBack is set before
        // the fragment is added.
        TabCategoryFragMent fragment = new TabCategoryFragMent();
        fragment.storeId = getIntent().getStringExtra("INTENT_PARAM_STORE_ID");
        fragment.showBack = true;
        getSupportFragmentManager().beginTransaction().add(R.id.fragments, fragment).commit();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        // The listener is set again on every resume, which only replaces the same one.
        super.onResume();
        // 返回箭头在分类页的视图里，视图建好后才能找到
        findViewById(R.id.imgBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // imgBack is the only view this class binds, so the clicked view is not checked.
        finish();
    }
}
