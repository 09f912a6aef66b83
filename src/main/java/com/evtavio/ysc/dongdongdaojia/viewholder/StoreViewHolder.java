/*
 * Plain holder for the views of one store row with no logic; each field stays null until code
 * outside the class assigns it. The two grids measure all their rows, so they never scroll inside
 * the row.
 */
package com.evtavio.ysc.dongdongdaojia.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.widgets.MyGridView;

/**
 * Views of one store row in the store lists.
 */
public class StoreViewHolder {
    public MyGridView activitiesGridView, productGridView;
    public TextView addressTV, distanceTV, minOrderPriceTV, pickeupInStoreTV, storeDeliveTV, storeNameTV,
            productCountTV, supportExpressTV, tagNameTV, businessTimeTV, deliveryPriceTV, moreProductCountTV;
    public ImageView storeIconImgView;
    public View storeInfoLy, moreLy;
}
