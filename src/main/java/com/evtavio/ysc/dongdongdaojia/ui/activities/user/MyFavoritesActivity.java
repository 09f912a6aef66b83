/*
 * Lists the signed-in user's saved products five per page, opens a product's detail screen on tap,
 * and in edit mode lets the user tick items and delete them in one request. getData(true) restarts
 * paging and leads to the list being replaced, and getData(false) leads to the next page being
 * appended; the request code chosen there tells onHttpSuccess which of the two to do. showEdit
 * toggles edit mode: it slides a bottom bar holding a select-all box and a delete button in or
 * out, then redraws the rows so their check boxes show or hide. Selection lives in each
 * FavoriteVo's IsSelected flag, which the row check boxes, the select-all box, updateCheckAllBox
 * and deleteSelected all read or write. A successful delete reloads the list from page one.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.FavoriteVo;
import com.evtavio.ysc.dongdongdaojia.entities.ListResultVo;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductDetailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.StoreProductDetailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenuAndNet;
import com.evtavio.ysc.dongdongdaojia.utils.StringUtil;
import com.evtavio.ysc.dongdongdaojia.widgets.MyListView;
import com.evtavio.ysc.dongdongdaojia.widgets.TouchCheckBox;
import com.evtavio.ysc.dongdongdaojia.widgets.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFavoritesActivity extends BaseActivityWithMenuAndNet {
    private MyListView dataListView;
    private CheckBox checkAllBox;
    private View view_listview_footer;
    private FavoriteDataAdapter adapter;
    /**
     * Rows the adapter shows. A first-page reply replaces its contents and a later page appends to
     * it. Each FavoriteVo carries its own IsSelected flag.
     */
    private List<FavoriteVo> data;

    /**
     * Request codes route replies in onHttpSuccess: the first two choose between replacing and
     * appending, and the third marks a delete reply.
     */
    private final static int REQUEST_GET_FAVORITE_LIST = 1000;
    private final static int REQUEST_GET_FAVORITE_LIST_MORE = 1001;
    private final static int REQUEST_DELETE_FAVORITE = 1002;

    /**
     * While true, rows show check boxes and taps on rows open nothing.
     */
    private boolean isEditting = false;

    private int currentPage = 1;
    private int iTotalFavorites = 0;
    private int iLoadFavorites = 0;
    /**
     * isCompleted stops further page requests once the loaded count reaches the server's total.
     * isLoading blocks new requests while one is out and is cleared by every callback.
     */
    private boolean isCompleted = false;
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_my_favorites);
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
            case R.id.editTextView:
                showEdit(v);
                break;
            case R.id.deleteButtonView:
                deleteSelected();
                break;
        }
    }

    /**
     * Joins the FavoriteId of each selected row with commas. For example, ids 7 and 9 build
     * "7,9,", and the trailing comma is cut to give "7,9". With nothing selected it shows a toast
     * and sends no request; otherwise the reply returns under REQUEST_DELETE_FAVORITE.
     */
    private void deleteSelected() {

        String ids = "";
        FavoriteVo item;
        for (int i = 0; i < data.size(); i++) {
            item = data.get(i);
            if (item.IsSelected == true) {
                ids = ids + String.format("%s,", item.FavoriteId);
            }
        }

        if (ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }else{
            showToast("请先选择要删除的商品");
            return;
        }

        StringBuilder builder = new StringBuilder();
        app.getAppConfig();
        String url = builder.append("https://www.mall.example/")
                .append("/AppShop/AppShopHandler.ashx?action=DeleteFavorites").toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("SessionID", Preferences.getAccessToken());
        params.put("FavoriteIds", ids);

        http.get(url, params, REQUEST_DELETE_FAVORITE, -1);
        showProgressDlg();

    }

    /**
     * Flips edit mode and relabels the clicked view, which is cast to TextView, so only a TextView
     * may call it.
     */
    private void showEdit(View sender) {
        isEditting = !isEditting;

        if (isEditting) {
            // Entering edit mode leaves a 100 pixel bottom margin below the list for the bar. The
            // margin changes only when the list's layout params support margins.
            ViewGroup.LayoutParams params = dataListView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) params;
                p.setMargins(0, 0, 0, 100);
                dataListView.requestLayout();
            }

            view_listview_footer.setVisibility(View.VISIBLE);
            // Slides the bar up from 100 pixels below its place over half a second; fill-after
            // holds it at the end position.
            TranslateAnimation anim = new TranslateAnimation(0, 0, 100, 0);
            anim.setFillAfter(true);
            anim.setDuration(500);
            view_listview_footer.startAnimation(anim);

            ((TextView) sender).setText("完成");

        } else {
            ViewGroup.LayoutParams params = dataListView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) params;
                p.setMargins(0, 0, 0, 0);
                dataListView.requestLayout();
            }

            ((TextView) sender).setText("编辑");

            // Leaving edit mode slides the bar 100 pixels down and sets it GONE only when the
            // animation ends, so it stays visible while it moves.
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 100);
            anim.setDuration(500);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view_listview_footer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            view_listview_footer.startAnimation(anim);
        }

        // Redraws the rows so getView shows or hides each row's check box for the new mode.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initViews() {
        dataListView = (MyListView) findViewById(R.id.dataListView);
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.imgMore).setOnClickListener(this);
        findViewById(R.id.editTextView).setOnClickListener(this);

        // This footer is a bar taken from the layout, not a list footer; it holds the select-all
        // box and the delete button.
        view_listview_footer = findViewById(R.id.favoriteFooterView);

        checkAllBox = (CheckBox) view_listview_footer
                .findViewById(R.id.selectAllCheckBox);
        // Copies the box's state after the tap to every row, then redraws, so one tap selects or
        // clears all rows.
        checkAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).IsSelected = ((CheckBox) v).isChecked();
                }
                adapter.notifyDataSetChanged();
            }
        });
        view_listview_footer.findViewById(R.id.deleteButtonView)
                .setOnClickListener(this);
    }

    /**
     * Shared by every row check box. The row comes from the position tag set in getView, so that
     * tag must match the row being bound. Each change also refreshes the select-all box.
     */
    TouchCheckBox.OnCheckedChangeListener onCheckedChangeListener = new TouchCheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(View buttonView, boolean isChecked) {
            int pos = (Integer) buttonView.getTag();
            data.get(pos).IsSelected = isChecked;
            updateCheckAllBox();
        }
    };

    /**
     * Checks the select-all box only when every row is selected, and stops at the first unselected
     * row. For example, flags true, false, true give false. An empty list leaves the box
     * unchecked.
     */
    private void updateCheckAllBox() {
        boolean isAllSelect = false;
        for (FavoriteVo item : data) {
            if (item.IsSelected == true) {
                isAllSelect = true;
            } else {
                isAllSelect = false;
                break;
            }
        }
        if (isAllSelect == true) {
            checkAllBox.setChecked(true);

        } else {
            checkAllBox.setChecked(false);
        }
    }

    @Override
    protected void initData() {
        data = new ArrayList<FavoriteVo>();
        adapter = new FavoriteDataAdapter();
        // The edit bar starts hidden and appears only through showEdit.
        view_listview_footer.setVisibility(View.INVISIBLE);
        dataListView.setAdapter(adapter);
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Taps open a detail screen only outside edit mode; in edit mode rows change only
                // through their check boxes.
                if (isEditting == false) {
                    FavoriteVo bean = data.get(position - 1);
                    if (!StringUtil.isNull(bean.ProductId)) {
                        Intent intent;
                        // A StoreId of "0" opens the general product screen with the product id
                        // alone; any other StoreId opens the store product screen with both ids.
                        // Rows whose ProductId StringUtil.isNull reports as empty open nothing.
                        if (bean.StoreId.equals("0")) {
                            intent = new Intent(
                                    MyFavoritesActivity.this,
                                    ProductDetailActivity.class);
                            intent.putExtra(
                                    ProductDetailActivity.INTENT_PARAM_ID,
                                    bean.ProductId);
                        } else {
                            intent = new Intent(
                                    MyFavoritesActivity.this,
                                    StoreProductDetailActivity.class);
                            intent.putExtra(
                                    StoreProductDetailActivity.INTENT_PARAM_ID,
                                    bean.ProductId);
                            intent.putExtra(
                                    StoreProductDetailActivity.INTENT_STORE_ID,
                                    bean.StoreId);
                        }
                        startActivity(intent);
                    }
                }
            }
        });
        dataListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == SCROLL_STATE_FLING
                        || scrollState == SCROLL_STATE_IDLE) {
                    // A ListView's getCount includes any header or footer rows as well as data, so
                    // this passes once the last row of the whole list is visible.
                    if (dataListView.getLastVisiblePosition() == dataListView
                            .getCount() - 1) {
                        // Once every favorite is in, each scroll to the end only shows a toast.
                        if (isCompleted) {
                            showToast(R.string.data_load_complate);
                        } else {
                            if (!isLoading) {
                                showToast(R.string.data_load_next);
                                getData(false);
                            }
                            // Set outside the !isLoading test so it stays true while a request is
                            // out, and the callbacks below clear it.
                            isLoading = true;
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                dataListView.setFirstItemIndex(firstVisibleItem);
            }
        });

        getData(true);
    }

    /**
     * With isFirst true it resets the page to 1 and both counts and isCompleted to their starting
     * values before building the request, so a reload after a delete starts from scratch. With
     * false it keeps currentPage to fetch the next page. Either way it asks for five rows and
     * shows the progress dialog.
     */
    private void getData(boolean isFirst) {
        int requestCode;
        if (isFirst) {
            isCompleted = false;
            currentPage = 1;
            iTotalFavorites = 0;
            iLoadFavorites = 0;
            requestCode = REQUEST_GET_FAVORITE_LIST;
        } else {
            requestCode = REQUEST_GET_FAVORITE_LIST_MORE;
        }

        StringBuilder builder = new StringBuilder();
        app.getAppConfig();
        String url = builder.append("https://www.mall.example/")
                .append("/AppShop/AppShopHandler.ashx?action=Favorites").toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("SessionID", Preferences.getAccessToken());
        params.put("pageIndex", "" + currentPage);

        params.put("pageSize", "" + 5);

        http.post(url, requestCode, params);
        showProgressDlg();
    }

    @Override
    protected void onHttpSuccess(int requestCode, String content) {
        closeProgressDlg();
        // Cleared for every request code, delete replies included.
        isLoading = false;

        Log.i("Tag", content);
        switch (requestCode) {
            case REQUEST_DELETE_FAVORITE:
                try {
                    if(DataParser.getDeleteFavoriteResult(content)){
                        showToast("删除成功！");
                        // After a successful delete the list is reloaded from page one rather than
                        // having rows removed locally, so the rows and counts match the server
                        // again. A false result changes nothing except the empty-view check at the
                        // end.
                        getData(true);
                    }
                } catch (HiDataException ex) {
                    // A delete reply the parser rejects with HiDataException empties the shown
                    // list; other exceptions only show a toast.
                    showToast(ex.Message);
                    data.clear();
                    adapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    showToast(ex.getMessage());
                }
                break;
            case REQUEST_GET_FAVORITE_LIST: {
                try {
                    ListResultVo<FavoriteVo> result = DataParser.getFavoriteList(content);
                    iTotalFavorites = result.TotalCount;
                    iLoadFavorites += result.CurrentCount;
                    // For example, TotalCount 12 with pages of five arrives as 5, 5 and 2 rows, so
                    // iLoadFavorites reaches 12 after the third reply and isCompleted turns true.
                    isCompleted = iLoadFavorites >= iTotalFavorites ? true : false;
                    // A first-page reply replaces the list, which the reload after a delete
                    // depends on.
                    data.clear();
                    data.addAll(result.Data);
                    adapter.notifyDataSetChanged();
                    currentPage++;
                    // isLoading is reset on every reply, timeout and failure, so a page that failed
                    // is asked for again at the next scroll to the end.
                    isLoading = false;
                } catch (HiDataException ex) {
                    showToast(ex.Message);
                    data.clear();
                    adapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    showToast(ex.getMessage());
                }
            }
            break;
            case REQUEST_GET_FAVORITE_LIST_MORE:
                try {
                    ListResultVo<FavoriteVo> ret = DataParser.getFavoriteList(content);
                    iTotalFavorites = ret.TotalCount;
                    iLoadFavorites += ret.CurrentCount;
                    isCompleted = iLoadFavorites >= iTotalFavorites ? true : false;
                    // Later pages are added after the rows already shown; currentPage moves on
                    // only when parsing succeeded.
                    data.addAll(ret.Data);
                    adapter.notifyDataSetChanged();
                    currentPage++;
                    isLoading = false;
                } catch (HiDataException ex) {
                    showToast(ex.Message);
                    data.clear();
                    adapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    showToast(ex.getMessage());
                }
                break;
        }

        // Runs after every success reply whatever the request code, so the empty view follows the
        // list size. Timeouts and failures leave it as it was.
        findViewById(R.id.emptyView).setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onHttpTimeout(int requestCode) {
        // Closes the dialog and shows a toast, leaving the rows and page counters unchanged.
        closeProgressDlg();
        isLoading = false;
        showToast(R.string.request_time_out);
    }

    @Override
    protected void onHttpFailed(int requestCode, int errorCode, String errorMsg) {
        closeProgressDlg();
        isLoading = false;
        showToast(errorMsg);
    }

    class FavoriteDataAdapter extends BaseAdapter {

        private LayoutInflater mInflater = LayoutInflater
                .from(MyFavoritesActivity.this);

        private ImageLoader imageLoader;
        private DisplayImageOptions option;

        public FavoriteDataAdapter() {
            imageLoader = ImageLoader.getInstance();
            // The default picture stands in for a missing URL, while an image loads and when
            // loading fails; fetched images are cached on disk.
            option = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.default_pic)
                    .showImageOnLoading(R.drawable.default_pic)
                    .showImageOnFail(R.drawable.default_pic)
                    .cacheOnDisk(true).build();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater
                        .inflate(R.layout.ly_favorite_item, null);
            }

            FavoriteVo item = data.get(position);
            if (item != null) {

                TextView titleTextView = ViewHolder.findViewById(convertView,
                        R.id.titleTextView);
                titleTextView.setText(item.ProductName);

                TextView priceTextView = ViewHolder.findViewById(convertView,
                        R.id.priceTextView);
                // Shows the ¥ sign before RankPrice's own text form.
                priceTextView.setText("¥" + item.RankPrice.toString());

                ImageView posterImageView = ViewHolder.findViewById(convertView,
                        R.id.posterImageView);
                imageLoader.displayImage(item.ProductImage,
                        posterImageView, option);

                TouchCheckBox selectCheckBox = ViewHolder.findViewById(convertView,
                        R.id.selectedCheckBox);
                // Check boxes appear only in edit mode and show the row's stored IsSelected. The
                // tag carries this row's position for the shared listener, and it is set on every
                // bind because row views are reused.
                if (isEditting) {
                    selectCheckBox.setVisibility(View.VISIBLE);
                    selectCheckBox.setChecked(item.IsSelected);
                    selectCheckBox.setTag(position);
                    selectCheckBox
                            .setOnCheckedChangeListener(onCheckedChangeListener);
                } else {
                    selectCheckBox.setVisibility(View.GONE);
                }
            }

            return convertView;
        }
    }
}
