/*
 * Opens a product's detail page when a view tagged with a ProductVo is clicked. Products with a
 * real store id go to the store detail screen, and all others go to the general product detail
 * screen.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.products;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evtavio.ysc.dongdongdaojia.entities.ProductVo;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.StoreProductDetailActivity;
import com.evtavio.ysc.dongdongdaojia.utils.StringUtil;

public class OnProductClickListener implements View.OnClickListener {

    private Activity activity;

    public OnProductClickListener(Activity activity) {
        this.activity = activity;
    }

    private OnProductClickListener() {

    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            ProductVo productVo = (ProductVo) v.getTag();

            // A product with an empty Id opens nothing.
            if (productVo != null && !productVo.Id.isEmpty())
            {
                Intent intent;
                // A missing store id and the store id "0" both fall through to the general product
                // detail page.
                if(!StringUtil.isEmpty(productVo.StoreId) && !productVo.StoreId.equals("0")){
                    intent = new Intent(this.activity,StoreProductDetailActivity.class);
                    intent.putExtra(StoreProductDetailActivity.INTENT_PARAM_ID,productVo.Id);
                    intent.putExtra(StoreProductDetailActivity.INTENT_STORE_ID,productVo.StoreId);
                } else {
                    intent = new Intent(this.activity, ProductDetailActivity.class);
                    intent.putExtra(ProductDetailActivity.INTENT_PARAM_ID, productVo.Id);

                }
                this.activity.startActivity(intent);
            }
        }
    }
}
