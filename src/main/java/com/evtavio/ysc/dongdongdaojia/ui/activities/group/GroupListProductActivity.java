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
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.GroupProductList;
import com.evtavio.ysc.dongdongdaojia.entities.ListResultVo;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenuAndNet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼团商品列表，点击进入拼团商品详情
 */
public class GroupListProductActivity extends BaseActivityWithMenuAndNet implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {
    private static final int REQUEST_LIST = 100;
    private final List<GroupProductList> data = new ArrayList<>();
    private BaseAdapter adapter;
    private int pageIndex = 1;
    private int totalCount = -1;
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list_product);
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
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tvTitle)).setText(title == null ? "拼团" : title);
        ListView listView = (ListView) findViewById(R.id.dataListView);
        listView.setEmptyView(findViewById(R.id.emptyView));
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
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_group_product, parent, false);
                }
                GroupProductList item = data.get(position);
                ImageLoader.getInstance().displayImage(item.getNormalPicture(), (ImageView) convertView.findViewById(R.id.posterImageView));
                ((TextView) convertView.findViewById(R.id.titleTextView)).setText(item.ProductName);
                ((TextView) convertView.findViewById(R.id.priceTextView)).setText("\u00A5" + item.FightPrice);
                TextView salePrice = (TextView) convertView.findViewById(R.id.salePriceTextView);
                salePrice.setText("\u00A5" + item.SalePrice);
                salePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                ((TextView) convertView.findViewById(R.id.infoTextView)).setText(item.MaxJoinCount + "人团");
                ((TextView) convertView.findViewById(R.id.statusTextView)).setText(item.StatusText);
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
        String url = "http://www.shop.example/" + "/AppShop/AppShopHandler.ashx?action=GetFightGroupActivities&pageIndex="
                + pageIndex + "&pageSize=10";
        http.get(url, REQUEST_LIST, -1);
        showProgressDlg();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, GroupListDetailActivity.class);
        intent.putExtra(GroupListDetailActivity.INTENT_PARAM_ID, data.get(position).ActivityId);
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
            ListResultVo<GroupProductList> ret = DataParser.getGroupProductList(content);
            totalCount = ret.TotalCount;
            data.addAll(ret.Data);
            pageIndex++;
            adapter.notifyDataSetChanged();
        } catch (HiDataException ex) {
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
