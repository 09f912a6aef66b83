/*
 * Lets the user pick a province and then a city, and hands the chosen city back to the calling
 * activity. initData requests the province list through HttpUtil, and OnSuccess tells the two
 * kinds of response apart by request code. Provinces fill the ListView through ListViewAdapter,
 * and cities fill the SearchHistoryView grid. When a loaded province contains the name passed in
 * the intent, its cities are requested at once, so the two requests chain without a tap. Tapping a
 * city puts it in the result intent and closes the screen.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.maps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.RegionModel;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivity;
import com.evtavio.ysc.dongdongdaojia.utils.HttpUtil;
import com.evtavio.ysc.dongdongdaojia.widgets.ViewHolder;
import com.evtavio.ysc.dongdongdaojia.widgets.product.OnHistoryClickEvent;
import com.evtavio.ysc.dongdongdaojia.widgets.product.SearchHistoryView;

import java.util.ArrayList;

public class CitiesActivity extends BaseActivity implements HttpUtil.HttpEventListener {

    /**
     * Both keys are read from the starting intent in initData, and the city key is also written
     * into the result intent.
     */
    public static final String INTENT_PARAME_PROVINCE = "INTENT_PRAME_PROVINCE";
    public static final String INTENT_PARAME_CITY = "INTENT_PRAME_CITY";

    /**
     * These codes travel with each HttpUtil request and come back in OnSuccess, which switches on
     * them to pick the parser and the view to refresh.
     */
    private static final int REQUEST_PROVINCE_LIST = 100;
    private static final int REQUEST_REGION_LIST = 101;

    /**
     * Backs ListViewAdapter, so a row position is also an index into this list.
     */
    private ArrayList<RegionModel> provinces;
    private ArrayList<String> cities;

    private SearchHistoryView citiesView;
    private ListView cityListView;

    private HttpUtil httpUtil;
    private String selectedProvince;
    private String selectedCity;

    private ListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cities);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tvTitle)).setText("选择城市");
        findViewById(R.id.imgBack).setOnClickListener(this);

        citiesView = (SearchHistoryView) findViewById(R.id.citiesView);
        // A tapped city is returned with REQUEST_PROVINCE_LIST as the result code, and the
        // activity finishes without waiting for anything else.
        citiesView.SetOnHistoryClickEvent(new OnHistoryClickEvent() {
            @Override
            public void OnClick(String key, int atIndex) {
                selectedCity = key;

                Intent intent = new Intent();
                intent.putExtra(INTENT_PARAME_CITY, selectedCity);
                setResult(REQUEST_PROVINCE_LIST, intent);
                finish();
            }
        });

        cityListView = (ListView) findViewById(R.id.cityListView);
        cityListView.setSelected(true);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                cityListView.setItemChecked(position, true);
                // getItemId returns the row position, so id indexes provinces directly. The city
                // grid updates only when the region response reaches OnSuccess.
                if (id >= 0) {
                    RegionModel model = provinces.get((int) id);
                    getCitiesList(model.RegionId);
                }
            }
        });
    }

    @Override
    protected void initData() {
        selectedProvince = getIntent().getStringExtra(INTENT_PARAME_PROVINCE);
        selectedCity = getIntent().getStringExtra(INTENT_PARAME_CITY);

        provinces = new ArrayList<>();
        cities = new ArrayList<>();

        // This dereferences citiesView and the next lines use cityListView, so initViews must have
        // run before initData.
        citiesView.setItemSelected(0);

        adapter = new ListViewAdapter();
        cityListView.setAdapter(adapter);

        httpUtil = new HttpUtil(this, this);
        getCitiesList(null);
    }

    // A null parent id requests the province list, otherwise the cities of that region.
    private void getCitiesList(String parentId) {
        // Java string concatenation appends a null parentId as the text "null".
        String url = "http://www.shop.example//AppShop/AppShopHandler.ashx?action=GetRegionList&parentId=";
        url += parentId;
        int requestCode = REQUEST_PROVINCE_LIST;
        if (parentId != null) {
            requestCode = REQUEST_REGION_LIST;
        }
        httpUtil.get(url, requestCode, -1);
    }

    @Override
    public void OnTimeOut(int RequestCode) {

    }

    @Override
    public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
        // Errors only show a toast, and OnTimeOut does nothing, so the lists keep whatever they
        // last held.
        showToast(ErrorMsg);
    }

    @Override
    public void OnSuccess(int RequestCode, String content) {
        try {
            switch (RequestCode) {
                case REQUEST_PROVINCE_LIST:
                    // Clearing first makes each response replace the list instead of appending to
                    // rows from an earlier load.
                    provinces.clear();
                    provinces.addAll(DataParser.getRegionList(content));
                    adapter.notifyDataSetChanged();
                    // This can start the region request, which is how the city grid fills on first
                    // open.
                    initSelectedProvince();
                    break;

                case REQUEST_REGION_LIST:
                    cities.clear();
                    cities.addAll(DataParser.getCityList(content));
                    // The grid receives the same list object that initSelectedCity then searches,
                    // so indexes match.
                    citiesView.setData(cities);
                    initSelectedCity();
                    break;
            }
        } catch (HiDataException e) {
            // A HiDataException reports its Message field. Any other failure, such as a parse
            // error, prints its stack trace and shows getMessage().
            this.showToast(e.Message);
        } catch (Exception e) {
            e.printStackTrace();
            this.showToast(e.getMessage());
        }
    }

    private void initSelectedProvince() {
        if (selectedProvince != null) {
            for (int i = 0; i < provinces.size(); i++) {
                RegionModel model = provinces.get(i);
                // This is a substring match, so a stored name such as "广东" matches a longer region
                // name. The first matching row is checked and its cities requested.
                if (model.RegionName.contains(selectedProvince)) {
                    getCitiesList(model.RegionId);
                    cityListView.setItemChecked(i, true);
                    cityListView.setSelection(i);
                    break;
                }
            }
        }
    }

    private void initSelectedCity() {
        if (selectedCity != null) {
            for (int i = 0; i < cities.size(); i++) {
                String city = cities.get(i);
                // There is no break here, so setItemSelected is called for every match in order.
                // For example, if indexes 2 and 5 both contain the stored name, the call for 5
                // comes last.
                if (city.contains(selectedCity)) {
                    citiesView.setItemSelected(i);
                }
            }
        }
    }

    class ListViewAdapter extends BaseAdapter {

        public ListViewAdapter() {

        }

        @Override
        public int getCount() {
            return provinces.size();
        }

        @Override
        public Object getItem(int i) {
            return provinces.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // ListView passes back a recycled row when one exists, so a row is inflated only when
            // none is available. The title is reset on every call.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.ly_category_list_item, null);
            }

            TextView titleTextView = ViewHolder.findViewById(view, R.id.tvTitle);
            RegionModel model = (RegionModel) getItem(i);
            // The title is set only for a non-null model. A recycled row whose model is null keeps
            // its previous text.
            if (model != null) {
                titleTextView.setText(model.RegionName);
            }

            return view;
        }
    }
}
