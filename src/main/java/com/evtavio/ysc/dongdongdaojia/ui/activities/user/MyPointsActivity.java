/*
 * Shows the member's point total and an endlessly scrolling history of point changes. initData
 * attaches a footer, adapter and scroll listener to the list, then requests page 1. Each time the
 * list is scrolled to its end, the listener requests the next page. Each successful reply appends
 * rows to data, advances currentPage and recomputes isCompleted from the loaded and total counts.
 * The isLoading flag blocks overlapping requests; every callback clears it. The adapter puts a
 * header showing sTotalPoints at position 0, so item rows are offset by one.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.ListResultVo;
import com.evtavio.ysc.dongdongdaojia.entities.PointVo;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.WebViewActivity;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenuAndNet;
import com.evtavio.ysc.dongdongdaojia.widgets.MyListView;
import com.evtavio.ysc.dongdongdaojia.widgets.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员积分
 */
public class MyPointsActivity extends BaseActivityWithMenuAndNet {

    /**
     * Tag passed with every page request.
     */
    private static final int REQUEST_GET_POINT_LIST = 1000;
    /**
     * Rows below the header; adapter position p shows data.get(p - 1).
     */
    private List<PointVo> data;
    private MyListView dataListView;
    private PointsDataAdapter adapter;
    /**
     * Point total shown in the header; it reads "0" until the first reply is parsed.
     */
    private String sTotalPoints = "0";

    /**
     * Next page to request; it is incremented only after a successful parse, so a failed page is
     * asked for again on the next scroll.
     */
    private int currentPage = 1;
    /**
     * Total row count reported by the latest reply.
     */
    private int iTotalPoints = 0;//总数
    /**
     * Running sum of CurrentCount over all successful replies.
     */
    private int iLoadPoints = 0;//已经加载数目

    private View view_listview_footer;
    /**
     * Once true, reaching the end only shows a toast and hides the footer.
     */
    private boolean isCompleted = false;//是否全部加载
    /**
     * True from the first end-of-list trigger until a callback clears it.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_my_points);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                this.finish();
                break;
            case R.id.imgMore:
                showMenu(v);
                break;
        }
    }

    @Override
    protected void initViews() {
        dataListView = (MyListView) findViewById(R.id.dataListView);
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.imgMore).setOnClickListener(this);
        // Footer showing load progress, inflated without a parent and attached in initData.
        view_listview_footer = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
    }

    @Override
    protected void initData() {
        data = new ArrayList<PointVo>();
        adapter = new PointsDataAdapter();

        // The footer is added before setAdapter, which older Android versions require.
        dataListView.addFooterView(view_listview_footer);
        dataListView.setAdapter(adapter);

        dataListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The last visible position equals getCount() - 1 only when the footer row is on
                // screen, so a load starts when scrolling stops or flings at the very bottom.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING ||
                        scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) &&
                        dataListView.getLastVisiblePosition() == dataListView.getCount() - 1) {

                    if (isCompleted) {
                        showToast(R.string.data_load_complate);
                        view_listview_footer.setVisibility(View.INVISIBLE);

                    } else {
                        // A second request is skipped while one is pending; the flag is set to
                        // true even when it already was.
                        if (!isLoading) {
                            showToast(R.string.data_load_next);
                            getData();
                            TextView textView_fotter = (TextView) view_listview_footer.findViewById(R.id.textview_fotter_text);
                            textView_fotter.setText(getString(R.string.data_load_isloading));
                            view_listview_footer.setVisibility(View.VISIBLE);
                        }
                        isLoading = true;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each scroll passes the current first visible index to the list view.
                dataListView.setFirstItemIndex(firstVisibleItem);
            }
        });

        // Page 1 is requested as soon as the list is set up, before any scrolling.
        getData();
    }

    private void getData() {
        app.getAppConfig();
        String url = "http://www.mall.example/"
                + "/AppShop/AppShopHandler.ashx?action=GetPointList";
        Map<String, String> params = new HashMap<String, String>();
        params.put("SessionID", Preferences.getAccessToken());
        // Page number is sent as a decimal string, for example "3".
        params.put("pageNumber", "" + currentPage);
        http.post(url, REQUEST_GET_POINT_LIST, params);
        showProgressDlg();
    }

    @Override
    protected void onHttpSuccess(int RequestCode, String content) {
        try {
            closeProgressDlg();
            // The flag is cleared before parsing, so a parse error does not block later
            // scroll-triggered loads.
            isLoading = false;

            // The total and the page of rows are both parsed from the same response body.
            sTotalPoints = DataParser.getPoint(content);
            ListResultVo<PointVo> result = DataParser.getPoints(content);
            iTotalPoints = result.TotalCount;
            iLoadPoints += result.CurrentCount;

            // For example, with TotalCount 25 and pages returning 10, 10 and 5 rows, the running
            // count goes 10, 20, 25, and completion is reached on the third reply; a TotalCount of
            // 0 completes on the first reply.
            isCompleted = iLoadPoints >= iTotalPoints;
            // If parsing throws above, no rows are added and currentPage is not advanced.
            data.addAll(result.Data);
            adapter.notifyDataSetChanged();

            this.currentPage++;

        } catch (HiDataException hiDataEx) {
            showToast(hiDataEx.Message);
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }


    /**
     * Serves a header row at position 0 and point rows at every later position.
     */
    class PointsDataAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public PointsDataAdapter() {
            this.mInflater = LayoutInflater.from(MyPointsActivity.this);
        }

        @Override
        public int getCount() {
            // The extra one is the header, so an empty history still shows the total.
            return data.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from data in getView rather than through this method.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make the ListView recycle header and item views separately, so each
            // convertView passed in already has the right layout.
            return 2;
        }

        @Override
        public int getItemViewType(int positoin) {
            // Only position 0 is the header; every other position is an item row.
            if (positoin == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            if (position == 0) {
                if (convertView == null) {
                    // Sizing and the click listener are set only when the header is first
                    // inflated; a recycled header keeps them.
                    convertView = mInflater.inflate(R.layout.ly_my_points_header, null);
                    ImageView goIntegralMallImageView = (ImageView) convertView.findViewById(R.id.goIntegralMallImageView);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) goIntegralMallImageView.getLayoutParams();
                    // The icon is a square a quarter of the screen width. For a 1080-pixel width
                    // that is 270×270, with a right margin of 154 (1080/7) and a bottom margin of
                    // 60 (1080/18).
                    layoutParams.width = screenWidth / 4;
                    layoutParams.height = screenWidth / 4;
                    layoutParams.setMargins(0, 0, screenWidth / 7, screenWidth / 18);
                    goIntegralMallImageView.setLayoutParams(layoutParams);//使设置好的布局参数应用到控件

                    goIntegralMallImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(MyPointsActivity.this, WebViewActivity.class);
                            // The mall URL is read from the app config at click time, not when the
                            // header is built.
                            intent.putExtra("webUrl", app.getAppConfig().getMyPointMall());
                            startActivity(intent);
                        }
                    });
                }
                // The total is rewritten on every bind, so notifyDataSetChanged shows each newly
                // parsed value.
                TextView totalPointsTextView = (TextView) convertView.findViewById(R.id.pointsTextView);
                totalPointsTextView.setText(sTotalPoints);
            } else {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.ly_my_points_item, null);
                }

                // Shift by one because the header occupies position 0.
                PointVo item = data.get(position - 1);
                if (item != null) {
                    TextView titleTextView = ViewHolder.findViewById(convertView, R.id.titleTextView);
                    titleTextView.setText(item.Name);

                    TextView happendAtTextView = ViewHolder.findViewById(convertView, R.id.happenAtTextView);
                    happendAtTextView.setText(item.HappendAt);

                    TextView pointTextView = ViewHolder.findViewById(convertView, R.id.pointsTextView);
                    // Positive amounts use the point_z color, and zero or negative amounts use
                    // point_f.
                    if(item.Point>0 ){
                        pointTextView.setTextColor(getResources().getColor(R.color.point_z));
                    }else{
                        pointTextView.setTextColor(getResources().getColor(R.color.point_f));
                    }
                    pointTextView.setText("" + item.Point);
                }
            }
            return convertView;
        }
    }

    /**
     * Clearing the flag lets the next scroll to the bottom retry the same page.
     */
    @Override
    protected void onHttpTimeout(int RequestCode) {
        closeProgressDlg();
        isLoading = false;
        showToast(R.string.request_time_out);
    }

    /**
     * As with a timeout, the page is not advanced and can be retried by scrolling.
     */
    @Override
    protected void onHttpFailed(int RequestCode, int ErrorCode, String ErrorMsg) {
        closeProgressDlg();
        isLoading = false;
        showToast(ErrorMsg);
    }

}
