/*
 * Shows a two-column, paged list of products matching a category, keyword, coupon and optional
 * store passed in the launching Intent, with tappable headers that re-sort by price, time added,
 * views or sales. initData reads the Intent, wires up the list and an HTTP listener, then calls
 * getData(true). getData builds the query URL from the search fields, the sort state and the page
 * counter, and the listener's callbacks either replace or append to the shared products list
 * before the adapter redraws. Scrolling to the footer requests the next page through
 * getData(false), while order() restarts paging with getData(true); the isLoading flag and the
 * page and count fields are shared by the scroll listener, getData and the HTTP callbacks.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.ListResultVo;
import com.evtavio.ysc.dongdongdaojia.entities.ProductVo;
import com.evtavio.ysc.dongdongdaojia.entities.UserInfoVo;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.OnAddToCartButtonClickListener;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.OnProductClickListener;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.SearchHistoryActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenu;
import com.evtavio.ysc.dongdongdaojia.utils.AnalyticalRequest;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;
import com.evtavio.ysc.dongdongdaojia.utils.HttpUtil;
import com.evtavio.ysc.dongdongdaojia.utils.StringUtil;
import com.evtavio.ysc.dongdongdaojia.widgets.MyListView;
import com.evtavio.ysc.dongdongdaojia.widgets.ScaleImageView;
import com.evtavio.ysc.dongdongdaojia.widgets.WhorlView;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchProductActivity extends BaseActivityWithMenu {

    /**
     * Intent extra keys read in initData; each may be absent, in which case its query parameter is
     * left out of the request URL.
     */
    public static final String INTENT_PARAM_CATEGORY = "search_category";
    public static final String INTENT_PARAM_KEYWORD = "search_keyword";
    public static final String INTENT_PARAM_COUPON_ID = "coupon_id";

    /**
     * Request codes passed to HttpUtil and handed back to the callbacks: LOAD replaces the list on
     * success, while ADD appends a page and, on any failure, steps iCurrentPage back.
     */
    public final static int REQUEST_LOAD_DATA = 100;
    public final static int REQUEST_ADD_DATA = 101;

    /**
     * Flat list of products that the adapter shows two per row, so product i sits in row i / 2, on
     * the left when i is even.
     */
    private List<ProductVo> products;
    private GridViewAdapter adapter;
    /**
     * iTotalProducts is the server's total count and iCurrentProducts the sum of CurrentCount over
     * pages received since the last reload; the scroll listener stops paging once the second
     * reaches the first. iCurrentPage is the last page index requested.
     */
    private int iTotalProducts = 0, iCurrentProducts = 0, iCurrentPage = 1;
    private boolean isLoading = false;
    private View view_listview_footer;
    private MyListView gvData;
    private ImageLoader imageLoader;
    private RelativeLayout layoutEmpty;
    private HttpUtil http;
    private String storeId;
    /**
     * Side length in pixels of each square product image, computed once in initData.
     */
    private int imgWidth;
    private String searchParamCateogryString;
    private String searchParamKeywordString;
    private String searchParamCouponId;
    private TextView keywordTextView;
    private View lyLoading;
    private WhorlView whorlView;

    /**
     * Sort column chosen in order(): 0 means no sort clause, 1 price, 2 time added, 3 views and 4
     * sales; getData maps each to a sortBy value.
     */
    private int orderByType = 0;
    /**
     * Either "desc" or "asc", appended as sortOrder only when orderByType is not 0.
     */
    private String orderByString = "desc";


    /**
     * Replaces the base class progress display with the in-layout loading overlay and its spinning
     * WhorlView.
     */
    @Override
    protected synchronized void showProgressDlg() {
        lyLoading.setVisibility(View.VISIBLE);
        whorlView.start();
    }

    @Override
    protected synchronized void closeProgressDlg() {
        whorlView.stop();
        lyLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends a page-view analytics request each time the screen resumes, using the store variant
     * when a store id came in the Intent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (StringUtil.isEmpty(storeId)) {
            AnalyticalRequest.postProductListPageAnalyticalRequest(this);
        }else{
            AnalyticalRequest.postStoreProductListPageAnalyticalRequest(this,storeId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_product);
    }

    /**
     * Single click handler for every view registered in initViews; the four sort headers share one
     * path through order().
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvOrderTime:
            case R.id.tvOrderPrice:
            case R.id.tvOrderSales:
            case R.id.tvOrderViews:
                order(v);
                break;
            case R.id.imgBack:
                finish();
                break;
            case R.id.searchHistoryLayout:
                goSearch();
                break;
            case R.id.imgMore:
                showMenu(v);
                break;
            // Customer service needs a valid access token. Without one, the login screen is
            // started for a result with request code 200 and a prompt toast is shown instead.
            case R.id.img_mq_service:
                if (AppUtils.IsValidAccessToken()) {
                    openCustomerService();
                }else {
                    Intent intent = new Intent(this, UserLoginActivity.class);
                    startActivityForResult(intent, 200);
                    showToast(R.string.toast_login_prompts);
                }
                break;
        }
    }

    /**
     * Builds the chat intent with the member's real name as the "name" client field and as the
     * customized id. When no member info is stored, an empty client map is passed and no id is
     * set.
     */
    private void openCustomerService(){
        UserInfoVo data = Preferences.getMemberinfo();
        HashMap<String,String> clientInfo = new HashMap<String,String>();
        if(data != null){
            clientInfo.put("name",data.realName);
        }
        MQIntentBuilder builder = new MQIntentBuilder(this).setClientInfo(clientInfo);
        if(data != null){
            builder.setCustomizedId(data.realName);
        }
        Intent intent = builder.build();
        startActivity(intent);
    }

    /**
     * Each header's tag holds its next direction: 0 or null means the next click sorts descending,
     * 1 ascending. For example, a first click on Sales finds no tag, so it sorts desc with a down
     * arrow and stores 1; a second click reads 1, sorts asc with an up arrow and stores 0.
     */
    private void order(View v){
        Object tag = v.getTag();
        int orderByDesc = 0;
        if(tag  != null){
            orderByDesc  = (Integer)tag;
        }
        // Every header is reset to tag 0, a neutral arrow and grey text before the clicked one is
        // marked, so switching columns restarts the others at descending.
        findViewById(R.id.tvOrderPrice).setTag(0);
        findViewById(R.id.tvOrderTime).setTag(0);
        findViewById(R.id.tvOrderSales).setTag(0);
        findViewById(R.id.tvOrderViews).setTag(0);

        // setCompoundDrawables draws using the drawable's bounds, so they are set here from its
        // minimum size.
        Drawable noneDrable = getResources().getDrawable(R.drawable.none_arrow);
        noneDrable.setBounds(0,0,noneDrable.getMinimumWidth(),noneDrable.getMinimumHeight());
        ((TextView)findViewById(R.id.tvOrderPrice)).setCompoundDrawables(null,null,noneDrable,null);
        ((TextView)findViewById(R.id.tvOrderTime)).setCompoundDrawables(null,null,noneDrable,null);
        ((TextView)findViewById(R.id.tvOrderSales)).setCompoundDrawables(null,null,noneDrable,null);
        ((TextView)findViewById(R.id.tvOrderViews)).setCompoundDrawables(null,null,noneDrable,null);

        ((TextView)findViewById(R.id.tvOrderPrice)).setTextColor(Color.rgb(120,120,120));
        ((TextView)findViewById(R.id.tvOrderTime)).setTextColor(Color.rgb(120,120,120));
        ((TextView)findViewById(R.id.tvOrderSales)).setTextColor(Color.rgb(120,120,120));
        ((TextView)findViewById(R.id.tvOrderViews)).setTextColor(Color.rgb(120,120,120));

        // Stores the opposite direction for the next click on this same header.
        v.setTag(orderByDesc == 0 ? 1:0);

        Drawable drawDesc;
        if(orderByDesc == 0)
            drawDesc = getResources().getDrawable(R.drawable.down_arrow);
        else
            drawDesc = getResources().getDrawable(R.drawable.up_arrow);
        drawDesc.setBounds(0,0,drawDesc.getMinimumWidth(),drawDesc.getMinimumHeight());
        ((TextView)v).setCompoundDrawables(null,null,drawDesc,null);
        ((TextView)v).setTextColor(Color.rgb(255, 94, 52));

        // getData reads both orderByString and orderByType, so both must be set before the reload
        // below.
        orderByString = orderByDesc == 0 ? "desc" : "asc";

        switch (v.getId()) {
            case R.id.tvOrderPrice:
                orderByType = 1;
                break;
            case R.id.tvOrderTime:
                orderByType = 2;
                break;
            case R.id.tvOrderViews:
                orderByType = 3;
                break;
            case R.id.tvOrderSales:
                orderByType = 4;
                break;
        }
        // A new sort reloads from page 1 and resets the counters, and the response replaces the
        // list.
        getData(true);
        showProgressDlg();
    }

    //  去搜索页面
    private void goSearch(){
        // Finishing this screen removes it from the back stack, so leaving the search history
        // screen does not return to these results.
        Intent intent = new Intent(this, SearchHistoryActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Registers click handling on the toolbar and sort headers, and looks up the list, empty view,
     * footer and loading overlay that initData and the callbacks use later.
     */
    @Override
    protected void initViews() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.searchHistoryLayout).setOnClickListener(this);
        findViewById(R.id.imgMore).setOnClickListener(this);
        // The customer-service button is hidden when the preference says the service is
        // unsupported, but its click listener is still set.
        if(!Preferences.isSupportMQServcie()){
            findViewById(R.id.img_mq_service).setVisibility(View.GONE);
        }
        findViewById(R.id.img_mq_service).setOnClickListener(this);
        layoutEmpty = (RelativeLayout) findViewById(R.id.layout_empty);
        view_listview_footer = LayoutInflater.from(SearchProductActivity.this).inflate(
                R.layout.list_footer, null);
        gvData = (MyListView) findViewById(R.id.gvData);
        // The list shows the empty layout while the adapter reports zero rows.
        gvData.setEmptyView(layoutEmpty);
        findViewById(R.id.tvOrderPrice).setOnClickListener(this);
        findViewById(R.id.tvOrderTime).setOnClickListener(this);
        findViewById(R.id.tvOrderViews).setOnClickListener(this);
        findViewById(R.id.tvOrderSales).setOnClickListener(this);
        keywordTextView = (TextView)findViewById(R.id.keywordTextView);
        lyLoading = findViewById(R.id.lyLoading);
        // The spinner is looked up only when the loading overlay exists in the layout.
        if(lyLoading != null){
            whorlView = (WhorlView)lyLoading.findViewById(R.id.whorl2);
        }
    }

    @Override
    protected void initData() {

        // The store id is read under a literal extra key rather than a constant of this class.
        // Null means no store filter, and products are then bound with StoreId "0".
        storeId = getIntent().getStringExtra("INTENT_PARAM_STORE_ID");

        // Two columns share the screen width less 12 pixels; for example, a 1080-pixel screen
        // gives (1080 - 12) / 2 = 534 per image.
        imgWidth = (screenWidth - 12) / 2;
        searchParamCateogryString = getIntent().getStringExtra(INTENT_PARAM_CATEGORY);
        searchParamKeywordString = getIntent().getStringExtra(INTENT_PARAM_KEYWORD);
        searchParamCouponId= getIntent().getStringExtra(INTENT_PARAM_COUPON_ID);

        if(searchParamKeywordString != null && !searchParamKeywordString.isEmpty()){
            keywordTextView.setText(searchParamKeywordString);
        }

        products = new ArrayList<ProductVo>();
        adapter = new GridViewAdapter();
        // The footer carries the loading text shown while a next page is requested, and it counts
        // as a list item.
        gvData.addFooterView(view_listview_footer);
        gvData.setAdapter(adapter);
        gvData.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑动到底部时自动加载下一页

                if ((scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_IDLE)) {
                    // getCount includes the footer, so this holds when the footer is the last
                    // visible item.
                    if (gvData.getLastVisiblePosition() == gvData.getCount() - 1) {
                        // Once every product the server counted has arrived, the footer is hidden
                        // and no request is sent.
                        if (iCurrentProducts >= iTotalProducts) {
                            showToast(R.string.data_load_complate);
                            ((TextView) view_listview_footer.findViewById(R.id.textview_fotter_text)).setText("");
                            view_listview_footer.setVisibility(View.GONE);
                        } else {
                            if (!isLoading) {
                                showToast(R.string.data_load_next);
                                getData(false);
                                ((TextView) view_listview_footer.findViewById(R.id.textview_fotter_text)).setText(R.string.data_load_isloading);
                                view_listview_footer.setVisibility(View.VISIBLE);
                            }
                            // Set even when a load is already running so repeated scroll events do
                            // not queue more pages; every answer to a page request clears it, and a
                            // failed page is asked for again on the next scroll.
                            isLoading = true;
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Passes the first visible position to MyListView on every scroll.
                gvData.setFirstItemIndex(firstVisibleItem);
            }
        });
        imageLoader = ImageLoader.getInstance();

        // Each callback closes the loading overlay and clears isLoading. A timeout, an error or an
        // unparseable body on an ADD request decrements iCurrentPage, while a failed LOAD leaves
        // the counters as getData reset them.
        http = new HttpUtil(this, new HttpUtil.HttpEventListener() {
            @Override
            public void OnTimeOut(int RequestCode) {
                closeProgressDlg();
                isLoading = false;
                if (RequestCode == REQUEST_ADD_DATA) iCurrentPage--;
                showToast(R.string.request_time_out);
            }

            @Override
            public void OnSuccess(int RequestCode, String content) {
                Log.i("Tag",content);
                closeProgressDlg();
                try {
                    // Parsing failures surface as HiDataException or another exception and leave
                    // the list untouched.
                    ListResultVo<ProductVo> result = DataParser.getProducts(content);
                    // A reload clears the list only here, after a good response, so old results
                    // stay on screen while the request is pending or if it fails.
                    if (RequestCode == REQUEST_LOAD_DATA) {
                        products.clear();
                    }
                    products.addAll(result.Data);
                    iTotalProducts = result.TotalCount;
                    // getData(true) zeroed the counters for a reload. So after a reload of 10
                    // items out of 35 this gives 10 of 35, and three more pages bring it to 35.
                    iCurrentProducts += result.CurrentCount;

                    adapter.notifyDataSetChanged();
                    isLoading = false;
                } catch (HiDataException ex) {
                    isLoading = false;
                    if (RequestCode == REQUEST_ADD_DATA) iCurrentPage--;
                    showToast(ex.Message);

                } catch (Exception e) {
                    isLoading = false;
                    if (RequestCode == REQUEST_ADD_DATA) iCurrentPage--;
                    showToast(e.getMessage());

                    e.printStackTrace();
                }
            }

            @Override
            public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
                closeProgressDlg();
                isLoading = false;
                if (RequestCode == REQUEST_ADD_DATA) iCurrentPage--;
                showToast(ErrorMsg);
            }

        });

        // Initial load of page 1 with no sort clause, since orderByType starts at 0.
        getData(true);
        // Marks Price so that its first click sorts ascending.
        findViewById(R.id.tvOrderPrice).setTag(1);
        showProgressDlg();
    }

    /***
     * 读取数据
     */
    private void getData(boolean first) {
        app.getAppConfig();
        String url = "http://www.shop.example/"
                + "/AppShop/AppShopHandler.ashx?action=getProducts";

        if(searchParamCateogryString != null && !searchParamCateogryString.isEmpty()){
            url += "&cId=";
            url += searchParamCateogryString;
        }

        if(searchParamKeywordString != null && !searchParamKeywordString.isEmpty()){
            // The trimmed keyword is written back to the field, so later pages and reloads send
            // the same text. It is URL-encoded as UTF-8; for example, " green tea " becomes
            // "green+tea".
            searchParamKeywordString = searchParamKeywordString.trim();
            url += "&keyword=";
            try {
                url += URLEncoder.encode(searchParamKeywordString, "UTF-8");
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
        }

        // The coupon id, like the category id above, is appended without encoding.
        if(searchParamCouponId != null && !searchParamCouponId.isEmpty()){
            url += "&couponId=";
            url += searchParamCouponId;
        }

        // Paging advances the page counter before the request is sent; a page that fails steps it
        // back, so the next scroll asks for that page again.
        if (!first) {
            iCurrentPage = iCurrentPage + 1;
            url += "&pageSize=10&pageIndex=";
            url += iCurrentPage;
        } else {
            url += "&pageSize=10&pageIndex=1";
        }

        // A sort clause is added only after a header has been clicked; for example, orderByType 1
        // with "asc" adds &sortBy=SalePrice&sortOrder=asc.
        switch (orderByType){
            case 0:
                break;
            case 1:
                url += "&sortBy=SalePrice&sortOrder=";
                url += orderByString;
                break;
            case 2:
                url += "&sortBy=AddedDate&sortOrder=";
                url += orderByString;
                break;
            case 3:
                url += "&sortBy=VistiCounts&sortOrder=";
                url += orderByString;
                break;
            case 4:
                url += "&sortBy=ShowSaleCounts&sortOrder=";
                url += orderByString;
                break;
        }

        // A non-null store id is appended even when it is empty.
        if(storeId!=null){
            url += "&storeId="+storeId;
        }

        // A reload resets the paging counters here, after the URL has already asked for page 1, so
        // the next scroll computes page 2.
        if (first) {
            iTotalProducts = 0;
            iCurrentProducts = 0;
            iCurrentPage = 1;
            http.get(url, REQUEST_LOAD_DATA, -1);
        } else {
            http.get(url, REQUEST_ADD_DATA, -1);
        }
    }

    /**
     * Adapts the flat products list to rows of two cells.
     */
    class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rows equal size / 2 rounded up; for example, 5 products give 5/2 + 5%2 = 2 + 1 = 3
            // rows, the last with only a left cell.
            return products.size() / 2 + products.size() % 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated once and then recycled. Its child views and listeners are
            // cached in a ViewHolder stored as the row's tag, so rebinding only changes texts,
            // images and tags.
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.ly_product_grid_item, null);

                viewHolder.lyLeftBox = convertView.findViewById(R.id.lyLeft);
                viewHolder.titleLeft = (TextView) convertView.findViewById(R.id.tvTitleLeft);
                viewHolder.iconLeft = (ScaleImageView) convertView.findViewById(R.id.imgPosterLeft);
                // Both images are sized as imgWidth squares.
                viewHolder.iconLeft.setImageHeight(imgWidth);
                viewHolder.iconLeft.setImageWidth(imgWidth);
                viewHolder.priceLeft = (TextView) convertView.findViewById(R.id.tvPriceLeft);
                viewHolder.countLeft = (TextView) convertView.findViewById(R.id.tvCountLeft);
                viewHolder.addToCartLeft = convertView.findViewById(R.id.leftAddCartBtn);
                viewHolder.addToCartLeft.setOnClickListener(new OnAddToCartButtonClickListener(SearchProductActivity.this));
                viewHolder.lyRightBox = convertView.findViewById(R.id.lyRight);
                viewHolder.titleRight = (TextView) convertView.findViewById(R.id.tvTitleRight);
                viewHolder.iconRight = (ScaleImageView) convertView.findViewById(R.id.imgPosterRight);
                viewHolder.iconRight.setImageHeight(imgWidth);
                viewHolder.iconRight.setImageWidth(imgWidth);
                viewHolder.priceRight = (TextView) convertView.findViewById(R.id.tvPriceRight);
                viewHolder.countRight = (TextView) convertView.findViewById(R.id.tvCountRight);

                // One product-click listener is shared by both cells; the product bound to each
                // cell is set as that cell's tag below.
                OnProductClickListener onProductClickListener = new OnProductClickListener(SearchProductActivity.this);
                viewHolder.lyLeftBox.setOnClickListener(onProductClickListener);
                viewHolder.lyRightBox.setOnClickListener(onProductClickListener);

                viewHolder.addToCartRight = convertView.findViewById(R.id.rightAddCartBtn);
                viewHolder.addToCartRight.setOnClickListener(new OnAddToCartButtonClickListener(SearchProductActivity.this));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The left index position * 2 is in range for every row getCount reports, because the
            // row count rounds up.
            ProductVo leftProduct = products.get(position * 2);
            if (leftProduct != null) {
                // The product's StoreId is overwritten at bind time with this screen's store id,
                // or with "0" when none was given.
                leftProduct.StoreId = storeId==null?"0":storeId;
                viewHolder.titleLeft.setText(leftProduct.Name);
                viewHolder.lyLeftBox.setTag(leftProduct);
                viewHolder.addToCartLeft.setTag(leftProduct);
                viewHolder.priceLeft.setText("￥" + leftProduct.Price);
                viewHolder.countLeft.setText(getString(R.string.code_search_sale_msg) + leftProduct.SaleCount + getString(R.string.code_search_sale_msg1));
                // Placeholders cover empty URIs, loading and failure, and images are cached on
                // disk.
                DisplayImageOptions option = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.default_pic)
                        .showImageOnLoading(R.drawable.default_pic)
                        .showImageOnFail(R.drawable.default_pic)
                        .cacheOnDisc(true)
                        .build();
                imageLoader.displayImage(leftProduct.getNormalPicture(), viewHolder.iconLeft, option);
            }

            // The right cell exists only when the list has an odd-indexed item for this row; with
            // 5 products, for example, row 2 would need index 5, which is missing.
            if (products.size() > position * 2 + 1) {
                viewHolder.lyRightBox.setVisibility(View.VISIBLE);
                ProductVo rightProduct = products.get(position * 2 + 1);
                if (rightProduct != null) {
                    rightProduct.StoreId = storeId==null?"0":storeId;
                    viewHolder.lyRightBox.setTag(rightProduct);
                    viewHolder.addToCartRight.setTag(rightProduct);
                    viewHolder.titleRight.setText(rightProduct.Name);
                    viewHolder.priceRight.setText("¥" + rightProduct.Price);
                    viewHolder.countRight.setText(getString(R.string.code_search_sale_msg) + rightProduct.SaleCount + getString(R.string.code_search_sale_msg1));
                    DisplayImageOptions option = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(R.drawable.default_pic)
                            .showImageOnLoading(R.drawable.default_pic)
                            .showImageOnFail(R.drawable.default_pic)
                            .cacheOnDisc(true)
                            .build();
                    imageLoader.displayImage(rightProduct.getNormalPicture(), viewHolder.iconRight, option);
                }
            } else {
                // INVISIBLE keeps the right cell's space in the row, unlike GONE. Because rows are
                // recycled, the cell must be set back to VISIBLE above.
                viewHolder.lyRightBox.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Holds the views of both cells of one row.
     */
    protected static class ViewHolder {

        View lyLeftBox;
        TextView titleLeft;
        ScaleImageView iconLeft;
        TextView priceLeft;
        TextView countLeft;
        View addToCartLeft;

        View lyRightBox;
        TextView titleRight;
        ScaleImageView iconRight;
        TextView priceRight;
        TextView countRight;
        View addToCartRight;
    }
}
