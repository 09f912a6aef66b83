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
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.MyGroupDetailVo;
import com.evtavio.ysc.dongdongdaojia.entities.MyGroupListVo;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenuAndNet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的拼团：会员参加过的拼团，点击进入拼团商品详情
 */
public class MygroupListActivity extends BaseActivityWithMenuAndNet implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {
    private static final int REQUEST_LIST = 100;
    private final List<MyGroupDetailVo> data = new ArrayList<>();
    private BaseAdapter adapter;
    private int pageIndex = 1;
    private int totalCount = -1;
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mygroup_list);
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
        ((TextView) findViewById(R.id.tvTitle)).setText("我的拼团");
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
                MyGroupDetailVo item = data.get(position);
                ImageLoader.getInstance().displayImage(item.ProductImage == null ? item.ActivityImage : item.ProductImage,
                        (ImageView) convertView.findViewById(R.id.posterImageView));
                ((TextView) convertView.findViewById(R.id.titleTextView)).setText(item.ProductName);
                ((TextView) convertView.findViewById(R.id.priceTextView)).setText("\u00A5" + item.FightPrice);
                TextView salePrice = (TextView) convertView.findViewById(R.id.salePriceTextView);
                salePrice.setText("\u00A5" + item.SalePrice);
                salePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                ((TextView) convertView.findViewById(R.id.infoTextView)).setText(item.MaxJoinCount + "人团，已参团"
                        + item.members.size() + "人" + ("true".equalsIgnoreCase(item.IsGroupMaster) ? "（我是团长）" : ""));
                ((TextView) convertView.findViewById(R.id.statusTextView)).setText(item.GroupStatusText);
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
        String url = "http://www.shop.example/" + "/AppShop/AppShopHandler.ashx?action=GetMyFightGroups&sessionid="
                + Preferences.getAccessToken() + "&pageIndex=" + pageIndex + "&pageSize=10";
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
        if (!isLoading && data.size() < totalCount && firstVisibleItem + visibleItemCount >= totalItemCount) {
            getData();
        }
    }

    @Override
    protected void onHttpSuccess(int requestCode, String content) {
        closeProgressDlg();
        isLoading = false;
        try {
            MyGroupListVo ret = DataParser.getMyGroupList(content);
            totalCount = Integer.parseInt(ret.RecordTotal);
            data.addAll(ret.detailList);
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
