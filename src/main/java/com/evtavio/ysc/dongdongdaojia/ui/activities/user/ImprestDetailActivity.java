/*
 * Shows the signed-in user's transaction records (type, time and a signed amount) as a list that
 * grows a page at a time as the user scrolls to its end. initData builds the list, its footer and
 * adapter, then asks for page 1. Each time the list is flung or comes to rest with the footer row
 * on screen, the scroll listener asks for the next page through getData, unless a request is
 * already out or every record has arrived. Replies come back through onHttpSuccess, onHttpTimeout
 * or onHttpFailed, which share the isLoading, currentPage and record-count fields with the scroll
 * listener. ImprestDataAdapter reads the shared data list to build each row.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.ImprestVo;
import com.evtavio.ysc.dongdongdaojia.entities.ListResultVo;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenuAndNet;
import com.evtavio.ysc.dongdongdaojia.widgets.MyListView;
import com.evtavio.ysc.dongdongdaojia.widgets.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImprestDetailActivity extends BaseActivityWithMenuAndNet {
    private MyListView dataListView;
    private View view_listview_footer;
    private ImprestDataAdapter adapter;
    /**
     * Rows the adapter shows, in the order the pages arrived; replies only append to it and
     * nothing here clears it.
     */
    private List<ImprestVo> data;

    private final static int REQUEST_GET_IMPREST_LIST = 1000;

    private String sTotalPoints = "0";

    /**
     * Next page number to ask for. It starts at 1 and moves on only after a reply has been parsed
     * and added.
     */
    private int currentPage = 1;
    /**
     * iTotalRecords keeps the total from the latest reply and iLoadRecords the sum of the rows
     * received so far; together they set isCompleted.
     */
    private int iTotalRecords = 0;
    private int iLoadRecords = 0;
    private boolean isCompleted = false;
    /**
     * True from the moment a next-page load is asked for until one of the HTTP callbacks clears
     * it, so scroll events in between send nothing more.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_imprest_detail);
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
        dataListView = (MyListView) findViewById(R.id.dataListView);
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.imgMore).setOnClickListener(this);

        // Inflated without a parent; initData attaches it to the list as the loading footer.
        view_listview_footer = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
    }

    @Override
    protected void initData() {
        data = new ArrayList<ImprestVo>();
        adapter = new ImprestDataAdapter();

        // The footer is added before setAdapter, which older ListView versions require. It also
        // counts in getCount, so the end test below passes once the footer row is visible.
        dataListView.addFooterView(view_listview_footer);
        dataListView.setAdapter(adapter);
        dataListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when scrolling turns into a fling or stops, not on every drag step.
                if (scrollState == SCROLL_STATE_FLING
                        || scrollState == SCROLL_STATE_IDLE) {
                    if (dataListView.getLastVisiblePosition() == dataListView
                            .getCount() - 1) {
                        // Once every record is in, the footer is hidden and a toast is shown, and
                        // no request is sent.
                        if (isCompleted) {
                            showToast(R.string.data_load_complate);
                            view_listview_footer.setVisibility(View.INVISIBLE);
                        } else {
                            if (!isLoading) {
                                showToast(R.string.data_load_next);
                                getData();
                                ((TextView) view_listview_footer
                                        .findViewById(R.id.textview_fotter_text))
                                        .setText(getString(R.string.data_load_isloading));
                                view_listview_footer
                                        .setVisibility(View.VISIBLE);
                            }
                            // Set outside the !isLoading test so it stays true while a request is
                            // out; another scroll to the end then neither toasts nor asks again.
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

        getData();
    }

    /**
     * Posts a request for page currentPage, ten rows per page, under REQUEST_GET_IMPREST_LIST, and
     * shows the progress dialog until a callback closes it. It does not touch currentPage, so
     * calling it again before a reply asks for the same page.
     */
    private void getData() {

        StringBuilder builder = new StringBuilder();
        app.getAppConfig();
        String url = builder.append("https://www.mall.example/")
                .append("/AppShop/AppShopHandler.ashx?action=AdvanceDetails").toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("SessionID", Preferences.getAccessToken());
        params.put("pageIndex", "" + currentPage);
        params.put("pageSize", "10");

        http.post(url, REQUEST_GET_IMPREST_LIST, params);
        showProgressDlg();
    }

    @Override
    protected void onHttpSuccess(int requestCode, String content) {
        try {
            closeProgressDlg();
            isLoading = false;
            ListResultVo<ImprestVo> result = DataParser.getImprestList(content);
            iTotalRecords = result.TotalCount;
            iLoadRecords += result.CurrentCount;
            // For example, with TotalCount 23 and pages of 10, 10 and 3 rows, iLoadRecords goes
            // 10, 20, 23, and isCompleted turns true after the third reply.
            isCompleted = iLoadRecords >= iTotalRecords ? true : false;
            data.addAll(result.Data);
            adapter.notifyDataSetChanged();
            // Reached only when parsing succeeded, so a reply that fails to parse leaves the page
            // number as it was.
            currentPage++;
            // isLoading is cleared on every reply, timeout and failure, so a page that failed is
            // asked for again at the next scroll to the end.
            isLoading = false;
        } catch (HiDataException ex) {
            // A parse error only shows a toast; rows already loaded stay on screen.
            showToast(ex.Message);
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }

    @Override
    protected void onHttpTimeout(int requestCode) {
        // Closes the dialog and toasts, leaving the rows and the page counters unchanged.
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

    class ImprestDataAdapter extends BaseAdapter {
        private LayoutInflater mInflater = LayoutInflater
                .from(ImprestDetailActivity.this);

        public ImprestDataAdapter() {
        }

        @Override
        public int getCount() {
            return data.size();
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
            // A new row view is inflated only when the list has none to recycle; every field is
            // set again below, so reused views show the new item.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.ly_my_points_item,
                        null);
            }

            ImprestVo item = data.get(position);
            if (item != null) {

                TextView titleTextView = ViewHolder.findViewById(convertView,
                        R.id.titleTextView);
                titleTextView.setText("交易类型："+item.TypeName);

                TextView happendAtTextView = ViewHolder.findViewById(convertView,
                        R.id.happenAtTextView);
                happendAtTextView.setText(item.HappendAt);

                TextView pointTextView = ViewHolder.findViewById(convertView,
                        R.id.pointsTextView);

                // A nonzero Income is shown as income: a positive value gets a plus sign and
                // point_z color, a negative one keeps its own minus and gets point_f color.
                // Otherwise Expenses is shown in point_f, so 8 becomes -8 and 0 stays 0.
                if(item.Income!=0){
                    pointTextView.setTextColor(getResources().getColor(R.color.point_z));
                    if(item.Income > 0){
                        pointTextView.setText("+"+item.Income.toString());
                    }else{
                        pointTextView.setTextColor(getResources().getColor(R.color.point_f));
                        pointTextView.setText(item.Income.toString());
                    }


                }else{
                    pointTextView.setTextColor(getResources().getColor(R.color.point_f));
                    if(item.Expenses > 0){
                        pointTextView.setText("-"+item.Expenses.toString());
                    }else{
                        pointTextView.setText(item.Expenses.toString());
                    }
                }
            }

            return convertView;
        }
    }
}
