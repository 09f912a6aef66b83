/*
 * A click listener for add-to-cart buttons, each carrying a ProductVo as its view tag. A click
 * checks login, then requests the product's SKU data and swaps the button for a nearby progress
 * bar until the reply or a failure arrives. Depending on the reply, it opens the product's detail
 * page (for promotional or group-buy products) or the spec-selection screen in add-to-cart mode.
 * The clicked view and product are kept in fields so the asynchronous callback can restore the
 * right button and read the right product, so one instance can be attached to many buttons.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.products;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.HiApplication;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.ProductDetailVo;
import com.evtavio.ysc.dongdongdaojia.entities.ProductVo;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.StoreProductDetailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;
import com.evtavio.ysc.dongdongdaojia.utils.HttpUtil;
import com.evtavio.ysc.dongdongdaojia.utils.StringUtil;
import com.evtavio.ysc.dongdongdaojia.utils.ToastUtil;

import java.util.HashMap;

public class OnAddToCartButtonClickListener implements View.OnClickListener {

    /**
     * Request code used to match the SKU reply in OnSuccess.
     */
    private static final int REQUEST_PRODUCT_SKUS = 0x304;
    private Activity activity;
    private ProductVo productVo;
    private HttpUtil http;
    private ProgressBar activityIndicatorView;
    /**
     * The most recently clicked button. Set on every click and read by showActivityIndication, so
     * the callback restores whichever button was clicked last.
     */
    private View btn;

    public OnAddToCartButtonClickListener(final Activity activity) {
        this.activity = activity;
        http = new HttpUtil(activity, new HttpUtil.HttpEventListener() {
            @Override
            public void OnTimeOut(int RequestCode) {
                Toast.makeText(activity, "请求超时", Toast.LENGTH_LONG).show();
                showActivityIndication(false);
            }

            @Override
            public void OnSuccess(int RequestCode, String content) {
                // Each callback path hides the progress bar and shows the button again before
                // doing anything else.
                showActivityIndication(false);
                switch (RequestCode) {
                    case REQUEST_PRODUCT_SKUS:
                        try {
                            ProductDetailVo vo = DataParser.getProductSkusDetail(content);
                            //判断是否为活动商品
                            if (!StringUtil.isEmpty(vo.ActivityUrl) || vo.FightGroupActivityId > 0) {
                                Intent intent;
                                // The store detail page is used only when the reply and the tapped
                                // product both name a store and the product's store is not "0".
                                // Otherwise the general product detail page opens.
                                if (!StringUtil.isEmpty(vo.StoreId) && !StringUtil.isEmpty(productVo.StoreId) && !productVo.StoreId.equals("0")) {
                                    intent = new Intent(activity, StoreProductDetailActivity.class);
                                    intent.putExtra(StoreProductDetailActivity.INTENT_PARAM_ID, productVo.Id);
                                    intent.putExtra(StoreProductDetailActivity.INTENT_STORE_ID, productVo.StoreId);
                                } else {
                                    intent = new Intent(activity, ProductDetailActivity.class);
                                    intent.putExtra(ProductDetailActivity.INTENT_PARAM_ID, productVo.Id);
                                }
                                activity.startActivity(intent);
                                return;
                            }
                            // The raw reply is passed on as content for the spec screen to parse.
                            // The SKU starts empty, the stock is "1", and the add-to-cart flag is
                            // set with type 1.
                            Intent intent = new Intent(activity, ProductStandardsActivity.class);
                            intent.putExtra(ProductStandardsActivity.INTENT_PARAM_CONTENT, content);
                            intent.putExtra(ProductStandardsActivity.INTENT_PARAM_SKU_ID, "");
                            intent.putExtra(ProductStandardsActivity.INTENT_PARAM_STOCK, "1");
                            intent.putExtra(ProductStandardsActivity.INTENT_PARAM_ADD_TO_CART, true);
                            intent.putExtra(ProductStandardsActivity.INTENT_PARAM_TYPE, 1);
                            // This passes the product's own StoreId, which may be empty, rather
                            // than the "0" substituted when the request was built.
                            intent.putExtra(ProductStandardsActivity.INTENT_PARAM_STORE_ID, productVo.StoreId);
                            intent.putExtra(ProductStandardsActivity.INTENT_PARAM_PRODUCT_IMAGE, productVo.Picture);
                            activity.startActivity(intent);
                        } catch (HiDataException e) {
                            Toast.makeText(activity, e.Message, Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(activity, R.string.data_parser_error, Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }

            @Override
            public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
                Toast.makeText(activity, ErrorMsg, Toast.LENGTH_LONG).show();
                showActivityIndication(false);
            }
        });
    }

    /**
     * Keeps instances from being created without an Activity, since every callback and launch
     * needs one.
     */
    private OnAddToCartButtonClickListener() {

    }

    @Override
    public void onClick(View v) {
        btn = v;
        // Views without a tag are ignored, so no request is sent and no indicator is shown.
        if (v.getTag() != null) {
            if (!AppUtils.IsValidAccessToken()) {
                Intent intent = new Intent(activity, UserLoginActivity.class);
                ToastUtil.showToast(R.string.toast_login_prompts,this.activity);
                // The login screen is started for result with code 200 on the host activity, which
                // receives that result.
                activity.startActivityForResult(intent, 200);
                return;
            }

            productVo = (ProductVo) v.getTag();
            // An empty store id is sent as "0".
            String storeId = StringUtil.isEmpty(productVo.StoreId) ? "0" : productVo.StoreId;
            ((HiApplication) activity.getApplication()).getAppConfig();
            String url = "http://www.shop.example/" + "/AppShop/AppShopHandler.ashx?action=GetProductSkus";
            HashMap<String, String> params = new HashMap<>();
            params.put("ProductId", productVo.Id);
            params.put("StoreId", storeId);
            showActivityIndication(true);
            http.get(url, params, REQUEST_PRODUCT_SKUS, -1);
        }
    }

    /**
     * Searches the button's parent for a progress bar under either of two ids, trying the left one
     * first. If neither exists, nothing changes and the button stays visible during the request.
     */
    private void showActivityIndication(boolean show) {
        if (btn != null) {
            activityIndicatorView = (ProgressBar) ((View) btn.getParent()).findViewById(R.id.activityIndicatorView);
            if (activityIndicatorView == null) {
                activityIndicatorView = (ProgressBar) ((View) btn.getParent()).findViewById(R.id.rightActivityIndicatorView);
            }
            if (activityIndicatorView != null && show) {
                activityIndicatorView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift while the indicator is shown.
                btn.setVisibility(View.INVISIBLE);
            } else if (activityIndicatorView != null && !show) {
                activityIndicatorView.setVisibility(View.INVISIBLE);
                btn.setVisibility(View.VISIBLE);
            }
        }
    }
}
