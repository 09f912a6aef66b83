/*
 * Reuses the product detail flow of ProductDetailActivity and swaps in the store parts through its
 * hooks: the store id is read before the parent loads data, the detail request and parser are the
 * store ones, and analytics and the standards screen are told it is a store product. After the
 * parent shows the product, up to three promotion rows for reduce, gift and free freight replace
 * the single preferential line, and the buy buttons are disabled when the store cannot sell.
 * Tapping a promotion row opens its detail screen with the activity type.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.store;

import android.content.Intent;
import android.view.View;

import com.baidu.location.BDLocation;
import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.ActivityModel;
import com.evtavio.ysc.dongdongdaojia.entities.ProductDetailVo;
import com.evtavio.ysc.dongdongdaojia.location.LocationManager;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductDetailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductStandardsActivity;
import com.evtavio.ysc.dongdongdaojia.utils.AnalyticalRequest;

import java.util.List;

/**
 * 门店商品详情：与平台商品详情相同，另有门店营业状态和门店促销活动
 */
public class StoreProductDetailActivity extends ProductDetailActivity {

    public static final String INTENT_STORE_ID = "INTENT_STORE_ID";

    /**
     * Order matters: index i matches the i-th list and prefix in showProduct, and i + 1 is the
     * activity type sent from onClick, so reduce is 1, gift 2 and freight 3.
     */
    private static final int[] ACTIVITY_VIEWS = {R.id.reduceTV, R.id.giftTV, R.id.freightTV};

    @Override
    protected void initViews() {
        super.initViews();
        for (int id : ACTIVITY_VIEWS) findViewById(id).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Set before super.initData so storeId is in place for whatever the parent starts there.
        storeId = getIntent().getStringExtra(INTENT_STORE_ID);
        super.initData();
    }

    @Override
    protected void postAnalytics() {
        AnalyticalRequest.postStoreProductDetailPageAnalyticalRequest(this, productId, "0", storeId);
    }

    @Override
    protected String getDetailUrl() {
        LocationManager manager = LocationManager.getInstance();
        // A manually chosen location wins over the device's located position and supplies the Lng
        // and Lat sent with the request.
        BDLocation location = manager.manualLocation != null ? manager.manualLocation : manager.getBdLocation();
        return "http://www.shop.example//AppShop/AppShopHandler.ashx?action=GetStoreProductDetail&ProductId=" + productId
                + "&StoreId=" + storeId + "&SessionId=" + Preferences.getAccessToken()
                + "&Lng=" + location.getLongitude() + "&Lat=" + location.getLatitude();
    }

    @Override
    protected ProductDetailVo parseDetail(String content) throws Exception {
        return DataParser.getStoreProductDetail(content);
    }

    @Override
    protected void putStandardExtras(Intent intent) {
        intent.putExtra(ProductStandardsActivity.INTENT_PARAM_STORE_PRODUCT, true);
    }

    @Override
    protected void showProduct() {
        super.showProduct();
        findViewById(R.id.preferentialTV).setVisibility(View.GONE); // 门店商品按活动逐条显示
        // Each list is only tested for size, and the first item's ActivityName is shown; a product
        // with two gift activities and nothing else shows one row of 满赠： plus the first name, and
        // hides the reduce and freight rows.
        List<?>[] lists = {product.FullAmountReduceList, product.FullAmountSentGiftList, product.FullAmountSentFreightList};
        String[] prefixes = {"满减：", "满赠：", "免运费："};
        for (int i = 0; i < 3; i++) {
            boolean has = lists[i] != null && lists[i].size() > 0;
            findViewById(ACTIVITY_VIEWS[i]).setVisibility(has ? View.VISIBLE : View.GONE);
            if (has) setText(ACTIVITY_VIEWS[i], prefixes[i] + ((ActivityModel) lists[i].get(0)).ActivityName);
        }
        // ExStatus - 1 picks among the four labels, so status 1 gives the first label and status 4
        // the last.
        if (product.ExStatus >= ProductDetailVo.EX_STATUS_REST && product.ExStatus <= ProductDetailVo.EX_STATUS_NOT_OPEN) {
            findViewById(R.id.addToCartButton).setEnabled(false);
            findViewById(R.id.buyNowButton).setEnabled(false);
            setText(R.id.buyNowButton, new String[]{"歇业中", "已售罄", "服务范围超区", "非营业时间"}[product.ExStatus - 1]);
        }
    }

    @Override
    public void onClick(View v) {
        // Promotion rows are matched by id first; any other view falls through to the parent's
        // click handling.
        for (int i = 0; i < 3; i++) {
            if (v.getId() == ACTIVITY_VIEWS[i]) {
                Intent intent = new Intent(this, StoreProductPreferentialInfoActivity.class);
                intent.putExtra(StoreProductPreferentialInfoActivity.INTENT_PARAM_PRODUCT, product);
                // The type sent is i + 1, following the order of ACTIVITY_VIEWS.
                intent.putExtra(StoreProductPreferentialInfoActivity.INTENT_PARAM_ACTIVITY_TYPE, i + 1);
                startActivity(intent);
                return;
            }
        }
        super.onClick(v);
    }
}
