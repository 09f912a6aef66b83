/*
 * Supplies product rows to a list or grid through the BaseAdapter contract, in one of two row
 * layouts chosen by isSingleColumn. getCount caps a single-column, non-stretched view at two rows
 * and otherwise shows every product. getView inflates a row once, keeps a ProductViewHolder in the
 * row's tag and rebinds it whenever the row is reused. The holder loads the image, fills in name
 * and price, and tags the clickable views with the product. The context must be an Activity,
 * because inflation and both click listeners cast it.
 */
package com.evtavio.ysc.dongdongdaojia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.entities.ProductVo;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.OnAddToCartButtonClickListener;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.OnProductClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ProductGridAdapter extends BaseAdapter {
    private Context context;
    private List<ProductVo> products;
    private boolean isSingleColumn;
    private boolean isStretch;

    public ProductGridAdapter(Context ctx) {
        this.context = ctx;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Example: with five products, single column without stretch gives 2 rows, while stretched
        // or multi-column gives 5; a null list gives 0.
        if (products != null && (isSingleColumn && isStretch || !isSingleColumn)) {
            count = products.size();
        } else if(products != null && isSingleColumn && !isStretch) {
            if (products.size() > 2) {
                count = 2;
            } else {
                count = products.size();
            }
        }

        return count;
    }

    @Override
    public Object getItem(int position) {

        return products.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductViewHolder viewHolder;
        // The layout is chosen only when a new row is inflated, so a recycled row keeps the layout
        // it was created with even if setSingleColumn changes later.
        if (convertView == null) {

            viewHolder = new ProductViewHolder();

            if (isSingleColumn) {
                convertView = ((Activity) context).getLayoutInflater().inflate(
                        R.layout.stores_search_product_item, null);
            } else {
                convertView = ((Activity) context).getLayoutInflater().inflate(
                        R.layout.home_product_item, null);
            }


            // Listeners are attached once per inflated row and shared by every product the row
            // later shows; the product a click belongs to comes from the view tags set in
            // setProduct.
            viewHolder.addCartBtn = convertView.findViewById(R.id.addCartBtn);
            viewHolder.addCartBtn
                    .setOnClickListener(new OnAddToCartButtonClickListener((Activity)context));

            viewHolder.productNameTV = (TextView) convertView.findViewById(R.id.productNameTV);
            viewHolder.priceTV = (TextView) convertView.findViewById(R.id.productPriceTV);
            viewHolder.productImgView = (ImageView) convertView.findViewById(R.id.imgView);
            viewHolder.setImageClickedListener(new OnProductClickListener((Activity) context));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProductViewHolder) convertView.getTag();
        }

        viewHolder.setProduct(products.get(position));

        return convertView;
    }

    public void setProducts(List<ProductVo> products) {
        // Only a different list reference triggers a refresh; edits made in place to the current
        // list need notifyDataSetChanged called separately.
        if (this.products != products) {
            this.products = products;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Does not notify: the new value reaches getCount at the next refresh, and rows already
     * inflated keep their layout.
     */
    public void setSingleColumn(boolean singleColumn) {
        isSingleColumn = singleColumn;
    }

    /**
     * Holds one row's views so that findViewById runs once per inflated row; getView stores it in
     * the row's tag.
     */
    public static class ProductViewHolder {
        /**
         * Each holder builds its own options: one placeholder drawable for an empty URI, during
         * loading and on failure, with disk caching on.
         */
        public DisplayImageOptions option = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.index_nav)
                .showImageOnLoading(R.drawable.index_nav)
                .showImageOnFail(R.drawable.index_nav)
                .cacheOnDisc(true)// 加载图片时会在磁盘中加载缓存
                .build();
        public ImageView productImgView;
        public TextView productNameTV;
        public TextView priceTV;
        public View addCartBtn;
        private ProductVo product;

        public void setProduct(ProductVo vo) {
            this.product = vo;
            ImageLoader.getInstance().displayImage(product.Picture, productImgView, option);
            productNameTV.setText(product.Name);
            priceTV.setText(product.Price);
            productImgView.setTag(product);
            // findViewById returns null when the inflated layout has no view with that id, so the
            // tag is set only when the button exists.
            if (addCartBtn != null) {
                this.addCartBtn.setTag(product);
            }
        }

        public void setImageClickedListener(View.OnClickListener listener) {
            productImgView.setOnClickListener(listener);
        }
    }

    /**
     * Like setSingleColumn, this does not notify and only affects getCount at the next refresh.
     */
    public void setStretch(boolean stretch) {
        this.isStretch = stretch;
    }
}
