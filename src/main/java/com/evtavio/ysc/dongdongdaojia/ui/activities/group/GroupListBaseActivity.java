/*
 * Shared base for the paged group-buy list screens. A subclass passes its layout and supplies the
 * title, the action query, the page parser and the text of each row. initData asks for page 1,
 * onScroll asks for the next page once the list nears its end, and each successful reply is parsed
 * by addPage into data before pageIndex advances and the adapter refreshes. isLoading keeps one
 * request in flight, and tapping a row opens GroupListDetailActivity with that item's activity id.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.group;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenuAndNet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼团列表（拼团商品、我的拼团）的共同部分：分页加载，点击进入拼团商品详情
 */
abstract class GroupListBaseActivity<T> extends BaseActivityWithMenuAndNet implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {
    /**
     * Request code passed to http.get; the reply handlers below do not check it.
     */
    private static final int REQUEST_LIST = 100;
    protected final List<T> data = new ArrayList<>();
    private final int layout;
    private BaseAdapter adapter;
    private int pageIndex = 1;
    /**
     * -1 means no page has arrived yet: data.size() 0 is not below -1, so scrolling cannot start a
     * load before the first reply sets the real total.
     */
    protected int totalCount = -1;
    /**
     * Set when a request starts and cleared by each of the three reply handlers, so onScroll,
     * which fires many times during a scroll, sends no second request for the same page.
     */
    private boolean isLoading = false;

    GroupListBaseActivity(int layout) {
        this.layout = layout;
    }

    protected abstract String title();

    /** action 及其参数（不含分页参数） */
    protected abstract String query();

    /** 解析一页：设 totalCount，加入 data */
    protected abstract void addPage(String content) throws Exception;

    protected abstract String activityId(T item);

    /** 图片、商品名、拼团价、原价、人数说明、状态 */
    protected abstract String[] row(T item);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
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
        }
    }

    @Override
    protected void initViews() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.imgMore).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle)).setText(title());
        ListView listView = (ListView) findViewById(R.id.dataListView);
        listView.setEmptyView(findViewById(R.id.emptyView));
        // The adapter reads data directly, so rows added by addPage appear once
        // notifyDataSetChanged runs; onHttpSuccess needs this adapter to exist.
        adapter = new BaseAdapter() {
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
                // Rows are recycled, so every view in the row is set again below from the current
                // item.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_group_product, parent, false);
                }
                String[] item = row(data.get(position));
                ImageLoader.getInstance().displayImage(item[0], (ImageView) convertView.findViewById(R.id.posterImageView));
                ((TextView) convertView.findViewById(R.id.titleTextView)).setText(item[1]);
                ((TextView) convertView.findViewById(R.id.priceTextView)).setText("\u00A5" + item[2]);
                TextView salePrice = (TextView) convertView.findViewById(R.id.salePriceTextView);
                salePrice.setText("\u00A5" + item[3]);
                // setFlags replaces the paint flags, giving the original price a strike-through
                // while keeping anti-aliasing.
                salePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                ((TextView) convertView.findViewById(R.id.infoTextView)).setText(item[4]);
                ((TextView) convertView.findViewById(R.id.statusTextView)).setText(item[5]);
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData() {
        isLoading = true;
        app.getAppConfig();
        // Ten items per page; pageIndex starts at 1.
        String url = "http://www.shop.example/" + "/AppShop/AppShopHandler.ashx?action=" + query() + "&pageIndex="
                + pageIndex + "&pageSize=10";
        http.get(url, REQUEST_LIST, -1);
        showProgressDlg();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, GroupListDetailActivity.class);
        intent.putExtra(GroupListDetailActivity.INTENT_PARAM_ID, activityId(data.get(position)));
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 滑到底部且还有未加载的数据时加载下一页
        if (!isLoading && data.size() < totalCount && firstVisibleItem + visibleItemCount >= totalItemCount) {
            getData();
        }
    }

    @Override
    protected void onHttpSuccess(int requestCode, String content) {
        closeProgressDlg();
        isLoading = false;
        try {
            addPage(content);
            // pageIndex advances only after a page parses, so a failed, timed-out or rejected page
            // is asked for again on the next scroll.
            pageIndex++;
            adapter.notifyDataSetChanged();
        } catch (HiDataException ex) {
            // Server errors are shown to the user; other parse failures are only logged.
            showToast(ex.Message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onHttpTimeout(int requestCode) {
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
}
