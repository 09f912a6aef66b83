/*
 * Product detail screen. initData requests the product, and onHttpSuccess parses it, keeps the raw
 * response for the standards screen, and fills in the pictures, price, sales, stock, and the
 * coupon, promotion and consultation entries. The standard, cart and buy buttons each open
 * ProductStandardsActivity for a result, passing a type code. The returned SKU, amount and type
 * then lead either to adding to the cart through that screen again or to the order-confirmation
 * web page. Subclasses can replace the detail URL, the parser, the analytics post and the extra
 * standards parameters.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.products;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.ProductDetailVo;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.WebViewActivity;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenuAndNet;
import com.evtavio.ysc.dongdongdaojia.utils.AnalyticalRequest;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;
import com.evtavio.ysc.dongdongdaojia.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 商品详情：图片、名称、价格、销量、库存，以及规格、优惠券、促销、咨询入口
 */
public class ProductDetailActivity extends BaseActivityWithMenuAndNet {

    public static final String INTENT_PARAM_ID = "INTENT_PARAM_ID";
    private static final int REQUEST_DETAIL = 100;
    private static final int REQUEST_STANDARD = 200;
    private static final int REQUEST_LOGIN = 201;

    protected String productId;
    /**
     * Sent to the standards screen and in the order URL; stays "0" unless a subclass changes it.
     */
    protected String storeId = "0";
    /**
     * The raw response is kept so the standards screen can parse the same product itself.
     */
    protected String productContent;
    protected ProductDetailVo product;
    /**
     * The last choice returned by the standards screen. It is passed back in when that screen
     * opens again, so picks carry over.
     */
    private String selectSKUId = "";
    private String buyAmount = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume, including returns from the standards, login and web screens.
        postAnalytics();
    }

    protected void postAnalytics() {
        AnalyticalRequest.postProductDetailPageAnalyticalRequest(this, productId, "0");
    }

    @Override
    protected void initViews() {
        int[] ids = {R.id.imgBack, R.id.imgMore, R.id.standardTV, R.id.couponTV, R.id.preferentialTV,
                R.id.consultationTV, R.id.addToCartButton, R.id.buyNowButton};
        for (int id : ids) findViewById(id).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        productId = getIntent().getStringExtra(INTENT_PARAM_ID);
        showProgressDlg();
        // The progress dialog is closed in each of the three HTTP callbacks.
        http.get(getDetailUrl(), REQUEST_DETAIL, -1);
    }

    protected String getDetailUrl() {
        return "http://www.shop.example//AppShop/AppShopHandler.ashx?action=GetProductDetail&ProductId=" + productId
                + "&SessionId=" + Preferences.getAccessToken();
    }

    protected ProductDetailVo parseDetail(String content) throws Exception {
        return DataParser.getProductDetail(content);
    }

    /** 规格页的额外参数（门店商品用） */
    protected void putStandardExtras(Intent intent) {
    }

    protected void showProduct() {
        DisplayImageOptions option = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_pic)
                .showImageOnLoading(R.drawable.default_pic)
                .showImageOnFail(R.drawable.default_pic)
                .cacheOnDisk(true)
                .build();
        LinearLayout picturesView = (LinearLayout) findViewById(R.id.picturesView);
        picturesView.removeAllViews();
        for (String url : product.Images) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each picture is a square as wide as the screen.
            picturesView.addView(iv, new LinearLayout.LayoutParams(screenWidth, screenWidth));
            ImageLoader.getInstance().displayImage(url, iv, option);
        }
        // The shown price is Price minus MobileExclusive, floored at 0. For example, 10 - 12 shows
        // 0.00 and 25.5 - 3 shows 22.50. A non-numeric Price throws, and onHttpSuccess reports
        // that as a parse error.
        double price = Double.parseDouble(product.Price) - product.MobileExclusive;
        setText(R.id.nameTV, product.Name);
        setText(R.id.priceTV, "¥" + String.format("%.2f", price < 0 ? 0 : price));
        // The display sale count is used when set; otherwise the actual count is shown.
        setText(R.id.salesTV, "已售" + (StringUtil.isEmpty(product.ShowSaleCounts) ? product.SaleCount : product.ShowSaleCounts) + "件");
        setText(R.id.stockTV, "库存" + product.Stock + "件");
        setText(R.id.consultationTV, "商品咨询（" + (StringUtil.isEmpty(product.ConsultationCount) ? "0" : product.ConsultationCount) + "）");
        // The coupon entry is shown only if CouponContent parses into at least one coupon.
        findViewById(R.id.couponTV).setVisibility(DataParser.getProductCoupons(product.CouponContent).size() > 0 ? View.VISIBLE : View.GONE);
        boolean hasPromotion = !StringUtil.isEmpty(product.FullAmountReduce) || !StringUtil.isEmpty(product.FullAmountSentGift)
                || !StringUtil.isEmpty(product.FullAmountSentFreight);
        findViewById(R.id.preferentialTV).setVisibility(hasPromotion ? View.VISIBLE : View.GONE);
        // Off-sale products disable both buy buttons, but the standard entry still works.
        if (product.IsUnSale) {
            findViewById(R.id.addToCartButton).setEnabled(false);
            findViewById(R.id.buyNowButton).setEnabled(false);
            setText(R.id.buyNowButton, "已下架");
        }
    }

    protected void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgMore:
                showMenu(v);
                break;
            case R.id.standardTV:
                openStandards(0);
                break;
            case R.id.addToCartButton:
                openStandards(1);
                break;
            case R.id.buyNowButton:
                openStandards(2);
                break;
            case R.id.couponTV: {
                Intent intent = new Intent(this, ProductCouponActivity.class);
                intent.putExtra(ProductCouponActivity.INTENT_PARAM_COUPON_CONTENT, product.CouponContent);
                startActivity(intent);
                break;
            }
            case R.id.preferentialTV: {
                Intent intent = new Intent(this, ProductPreferentialInfoActivity.class);
                intent.putExtra(ProductPreferentialInfoActivity.INTENT_PARAM_REDUCE_CONTENT, product.FullAmountReduce);
                intent.putExtra(ProductPreferentialInfoActivity.INTENT_PARAM_SENT_GIFT_CONTENT, product.FullAmountSentGift);
                intent.putExtra(ProductPreferentialInfoActivity.INTENT_PARAM_SENT_FREIGHT_CONTENT, product.FullAmountSentFreight);
                startActivity(intent);
                break;
            }
            case R.id.consultationTV: {
                Intent intent = new Intent(this, ProductConsultationActivity.class);
                intent.putExtra(ProductConsultationActivity.INTENT_PARAM_ID, productId);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * @param type 0 只选规格, 1 加入购物车, 2 立即购买
     */
    private void openStandards(int type) {
        // Does nothing until the detail has loaded.
        if (product == null) return;
        // Choosing specs alone needs no login. Cart and buy do: without a valid token, the login
        // screen opens and this call stops.
        if (type != 0 && !login()) return;
        Intent intent = new Intent(this, ProductStandardsActivity.class);
        intent.putExtra(ProductStandardsActivity.INTENT_PARAM_CONTENT, productContent);
        intent.putExtra(ProductStandardsActivity.INTENT_PARAM_SKU_ID, selectSKUId);
        intent.putExtra(ProductStandardsActivity.INTENT_PARAM_STOCK, buyAmount);
        intent.putExtra(ProductStandardsActivity.INTENT_PARAM_TYPE, type);
        intent.putExtra(ProductStandardsActivity.INTENT_PARAM_ADD_TO_CART, type == 1);
        intent.putExtra(ProductStandardsActivity.INTENT_PARAM_STORE_ID, storeId);
        putStandardExtras(intent);
        startActivityForResult(intent, REQUEST_STANDARD);
    }

    private boolean login() {
        if (AppUtils.IsValidAccessToken()) return true;
        // onActivityResult ignores REQUEST_LOGIN, so after logging in the user taps the button
        // again.
        startActivityForResult(new Intent(this, UserLoginActivity.class), REQUEST_LOGIN);
        showToast(R.string.toast_login_prompts);
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results from the standards screen are used; a cancel keeps the previous choice.
        if (requestCode != REQUEST_STANDARD || resultCode != RESULT_OK) return;
        selectSKUId = data.getStringExtra(ProductStandardsActivity.INTENT_PARAM_SKU_ID);
        buyAmount = data.getStringExtra(ProductStandardsActivity.INTENT_PARAM_STOCK);
        String skuText = data.getStringExtra(ProductStandardsActivity.INTENT_PARAM_SKU_TEXT);
        // For example, skuText "Red、XL" with amount 2 shows "已选：Red、XL 2件"; without text it shows
        // "已选：2件".
        setText(R.id.standardTV, "已选：" + (StringUtil.isEmpty(skuText) ? buyAmount + "件" : skuText + " " + buyAmount + "件"));
        int type = data.getIntExtra(ProductStandardsActivity.INTENT_PARAM_TYPE, 0);
        // Type 0 only records the choice; cart and buy check the login again before going on.
        if (type == 0 || !login()) return;
        if (type == 1) {
            openStandards(1); // 只选规格时点了加入购物车：由规格页加入
        } else {
            // The order page receives the SKU, session token, amount and storeId as query
            // parameters.
            String url = "https://www.shop.example//appshop/SubmmitOrder.aspx?from=signBuy&productSku=" + selectSKUId
                    + "&SessionId=" + Preferences.getAccessToken() + "&buyAmount=" + buyAmount + "&StoreId=" + storeId;
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("webTitle", "确认订单");
            intent.putExtra("webUrl", url);
            startActivity(intent);
        }
    }

    @Override
    protected void onHttpSuccess(int requestCode, String content) {
        closeProgressDlg();
        try {
            // Failures in parsing or in showProduct both land in the catch blocks below.
            product = parseDetail(content);
            productContent = content;
            showProduct();
        } catch (HiDataException ex) {
            showToast(ex.Message);
            // For error code 107, the stored member info is also cleared.
            if (ex.ErrorCode == 107) AppUtils.clearUserMemberInfo();
        } catch (Exception e) {
            showToast(R.string.data_parser_error);
        }
    }

    @Override
    protected void onHttpTimeout(int requestCode) {
        closeProgressDlg();
        showToast(R.string.request_time_out);
    }

    @Override
    protected void onHttpFailed(int requestCode, int ErrorCode, String ErrorMsg) {
        closeProgressDlg();
        showToast(ErrorMsg);
    }
}
