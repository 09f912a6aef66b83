/*
 * Shows one product's promotion activities in a grid, inside a full-width window docked at the
 * bottom of the screen. The caller passes the ProductDetailVo as a parcelable under
 * INTENT_PARAM_PRODUCT and a type number under INTENT_PARAM_ACTIVITY_TYPE. initViews attaches an
 * ActivityGridAdapter, and initData relies on that adapter already being set when it picks which
 * of the product's three lists to show. The back image closes the activity, and the HTTP callbacks
 * do nothing.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.store;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.adapter.ActivityGridAdapter;
import com.evtavio.ysc.dongdongdaojia.entities.ProductDetailVo;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenuAndNet;
import com.evtavio.ysc.dongdongdaojia.widgets.MyGridView;

public class StoreProductPreferentialInfoActivity extends BaseActivityWithMenuAndNet {

    private MyGridView activitiesGridView;
    public static String INTENT_PARAM_PRODUCT = "product";
    public static String INTENT_PARAM_ACTIVITY_TYPE = "activity_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_product_preferential);
        // Show the window full width, docked at the bottom of the screen
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(p);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        findViewById(R.id.imgBack).setOnClickListener(this);

        activitiesGridView = (MyGridView) findViewById(R.id.activitiesGridView);
        activitiesGridView.setAdapter(new ActivityGridAdapter(this));
    }

    @Override
    protected void initData() {
        // The product extra is required, because cases 1 to 3 below each read a list from it.
        ProductDetailVo product = getIntent().getParcelableExtra(INTENT_PARAM_PRODUCT);
        ActivityGridAdapter activityGridAdapter = (ActivityGridAdapter) activitiesGridView.getAdapter();
        activityGridAdapter.setStretch(true);
        activityGridAdapter.arrowHidden = true;
        // 1: full amount reduce, 2: gift, 3: free freight
        switch (getIntent().getIntExtra(INTENT_PARAM_ACTIVITY_TYPE, 1)) {
            // A missing type defaults to 1, full amount reduce; a value outside 1 to 3 matches no
            // case and leaves the adapter's activities unset.
            case 1:
                activityGridAdapter.setActivities(product.FullAmountReduceList);
                break;
            case 2:
                activityGridAdapter.setActivities(product.FullAmountSentGiftList);
                break;
            case 3:
                activityGridAdapter.setActivities(product.FullAmountSentFreightList);
                break;
        }
    }

    @Override
    protected void onHttpSuccess(int RequestCode, String content) {

    }

    @Override
    protected void onHttpTimeout(int RequestCode) {

    }

    @Override
    protected void onHttpFailed(int RequestCode, int ErrorCode, String ErrorMsg) {

    }
}
