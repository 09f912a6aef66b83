/*
 * Android screen where the user picks a location by hand, from the current position fix, their
 * saved delivery addresses or nearby addresses found by keyword and city. initData reads the
 * current fix and fallback values, then sends two HTTP requests whose replies refill two lists
 * that ListAdapter shows as up to three rows, each list row holding a grid bound by
 * AddressAdapter. Any choice is written to Preferences, then postManualLocationEvent reads the
 * coordinates back, posts a ManualLocationUpdateEvent on EventBus and closes the screen. The
 * activity is registered on EventBus from onCreate to onDestroy so relocation results reach
 * onEvent. initData sets the adapter on addressListView, so initViews must run before it.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.maps;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.AddressModel;
import com.evtavio.ysc.dongdongdaojia.entities.NearAddressModel;
import com.evtavio.ysc.dongdongdaojia.events.LocationUpdateEvent;
import com.evtavio.ysc.dongdongdaojia.events.ManualLocationUpdateEvent;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.location.LocationManager;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivity;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;
import com.evtavio.ysc.dongdongdaojia.utils.HttpUtil;
import com.evtavio.ysc.dongdongdaojia.utils.StringUtil;
import com.evtavio.ysc.dongdongdaojia.widgets.MyGridView;
import com.evtavio.ysc.dongdongdaojia.widgets.ViewHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ManualLocationActivity extends BaseActivity implements HttpUtil.HttpEventListener {
    /**
     * Intent extra key, read in postManualLocationEvent into the event's notRefreshHomePage flag,
     * which defaults to false when the extra is absent.
     */
    public static final String INTENT_PARAM_NOT_REFRESH_HOME_PAGE = "INTENT_PARAM_NOT_REFRESH_HOME_PAGE";

    /**
     * Request code for the city picker; onActivityResult reads the picked city only when this code
     * comes back.
     */
    public static final int RESULT_CITY = 100;
    /**
     * Request codes passed to http.get and switched on in OnSuccess to tell which list a reply
     * belongs to.
     */
    public static final int REQUEST_DELIVERY_ADDRESS = 101;
    public static final int REQUEST_NEARREST_ADDRESS = 102;

    private ListView addressListView;
    private TextView cityTV;
    private EditText etSearch;
    private ListAdapter adapter;
    /**
     * Taken from the current-location row each time getView binds row 0, so it is null until that
     * row is first shown; onEvent checks for that.
     */
    private ProgressBar activityIndicatorView;

    /**
     * Both lists are shared with ListAdapter, which identifies rows by comparing getItem's result
     * against these exact references, so they are cleared and refilled, never reassigned.
     */
    private List<AddressModel> addressModels;
    private List<NearAddressModel> nearAddressModels;
    /**
     * Current position fix; null means none, and then a click on the first row is ignored.
     */
    private BDLocation location;

    private HttpUtil http;
    private String cityName;
    private String province; // 省名
    private String keyWord;

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate so a destroyed activity gets no more location
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_manul_location);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.cityTV).setOnClickListener(this);
        addressListView = (ListView) findViewById(R.id.addressListView);
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the current-location row reacts to list clicks; the other rows take clicks
                // through their nested grids. The null check matters because
                // saveManualSelectedLocation() dereferences location.
                if (position == 0 && location != null) {
                    saveManualSelectedLocation();
                    postManualLocationEvent();
                }
            }
        });

        cityTV = (TextView) findViewById(R.id.cityTV);
        cityTV.setOnClickListener(this);

        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field gains focus the icon moves to the parent's left edge and the
                // field sits right of it; on losing focus the field is centred again with the icon
                // to its left. Each rule is removed before the opposite one is added so the two
                // never apply at once.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) etSearch.getLayoutParams();
                RelativeLayout.LayoutParams imgLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.searchImg).getLayoutParams();
                if (hasFocus) {
                    layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.searchImg);

                    imgLayoutParams.removeRule(RelativeLayout.LEFT_OF);
                    imgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else {
                    imgLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    imgLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.etSearch);

                    layoutParams.removeRule(RelativeLayout.RIGHT_OF);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                }
                etSearch.setLayoutParams(layoutParams);
                findViewById(R.id.searchImg).setLayoutParams(imgLayoutParams);
                // Relayout of the parent applies the changed rules on screen.
                etSearch.getParent().requestLayout();

            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key takes the keyword and the city shown in the label and reruns the
                // nearby query; returning false leaves the default handling of the action in
                // place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyWord = v.getText().toString();
                    cityName = cityTV.getText().toString();
                    getNearestAddress();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
                }
                return false;
            }
        });
        findViewById(R.id.searchButtonView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button only focuses the field, which triggers the layout change
                // above, and toggles the soft keyboard.
                etSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    /**
     * 保存手选位置
     */
    private void saveManualSelectedLocation() {
        // Stores all six location fields from the current fix; the other two overloads, after the
        // same clearLocation call, write only address, latitude and longitude.
        Preferences.clearLocation();
        Preferences.setLocationAddress(location.getAddress().address);
        Preferences.setLocationCity(location.getCity());
        Preferences.setLocationProvince(location.getProvince());
        Preferences.setLocationLat(String.valueOf(location.getLatitude()));
        Preferences.setLocationLong(String.valueOf(location.getLongitude()));
    }

    private void saveManualSelectedLocation(NearAddressModel nearAddress) {
        Preferences.clearLocation();
        Preferences.setLocationAddress(nearAddress.title);
        Preferences.setLocationLat(String.valueOf(nearAddress.lat));
        Preferences.setLocationLong(String.valueOf(nearAddress.lng));
    }

    private void saveManualSelectedLocation(AddressModel address) {
        Preferences.clearLocation();
        Preferences.setLocationAddress(address.RegionLocation);
        // LatLng is split on a comma, latitude first: "39.9,116.4" stores "39.9" and "116.4". A
        // value without a comma makes latlng[1] throw.
        String[] latlng = address.LatLng.split(",");
        Preferences.setLocationLat(String.valueOf(latlng[0]));
        Preferences.setLocationLong(String.valueOf(latlng[1]));
    }

    private void postManualLocationEvent() {
        // Rebuilds a BDLocation from the strings just saved, so it must follow one of the save
        // overloads; parseDouble throws if a stored value is null or not numeric.
        BDLocation location = new BDLocation();
        location.setLatitude(Double.parseDouble(Preferences.getLocationLat()));
        location.setLongitude(Double.parseDouble(Preferences.getLocationLong()));

        ManualLocationUpdateEvent event = new ManualLocationUpdateEvent(location);
        event.notRefreshHomePage = getIntent().getBooleanExtra(INTENT_PARAM_NOT_REFRESH_HOME_PAGE, false);
        EventBus.getDefault().post(event);
        // The screen closes right after posting, so a selection ends the activity.
        finish();
    }

    @Override
    protected void initData() {
        http = new HttpUtil(this, this);
        addressModels = new ArrayList<>();
        nearAddressModels = new ArrayList<>();
        adapter = new ListAdapter();
        addressListView.setAdapter(adapter);

        // Fallbacks run in order: keyword from LocationManager, then the stored address; city and
        // province from the fix, then the stored values, then "北京". With no fix all three stay
        // null and the nearby query is sent without keyWord or cityName.
        location = LocationManager.getInstance().getBdLocation();
        if (location != null) {
            keyWord = LocationManager.getInstance().addressKeyWord;
            keyWord = StringUtil.isEmpty(keyWord) ? Preferences.getLocationAddress() : keyWord;
            cityName = location.getCity();
            cityName = StringUtil.isEmpty(cityName) ? Preferences.getLocationCity() : cityName;
            cityName = StringUtil.isEmpty(cityName) ? "北京" : cityName;
            province = location.getProvince();
            province = StringUtil.isEmpty(province) ? Preferences.getLocationProvince() : province;
            province = StringUtil.isEmpty(province) ? "北京" : province;
            cityTV.setText(cityName);
        }

        // One dialog covers both requests, and whichever callback arrives first closes it.
        showProgressDlg();
        getDeliveryAddress();
        getNearestAddress();
    }

    private void getDeliveryAddress() {
        // Delivery addresses are requested only with a valid token, which is appended to the URL
        // as sessionId; otherwise addressModels stays empty.
        if (AppUtils.IsValidAccessToken()) {
            String url = "https://www.shop.example//AppShop/AppShopHandler.ashx?action=GetUserShippingAddress&justHasLatLng=true&sessionId=";
            url += Preferences.getAccessToken();
            http.get(url, REQUEST_DELIVERY_ADDRESS, -1);
        }
    }

    /**
     * Asks for page 1 with 20 entries; keyWord and cityName are added only when non-null, so empty
     * strings are still sent.
     */
    private void getNearestAddress() {
        String url = "https://www.shop.example//AppShop/AppShopHandler.ashx?action=GetNearAddress";
        HashMap<String, String> params = new HashMap<>();
        params.put("pageSize", "20");
        params.put("pageIndex", "1");
        if (keyWord != null) {
            params.put("keyWord", keyWord);
        }
        if (cityName != null) {
            params.put("cityName", cityName);
        }
        http.get(url, params, REQUEST_NEARREST_ADDRESS, -1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Opens the city picker with the current city and province; the result arrives in
        // onActivityResult.
        if (v.getId() == R.id.cityTV) {
            Intent intent = new Intent(this, CitiesActivity.class);
            intent.putExtra("INTENT_PRAME_CITY", cityName);
            intent.putExtra("INTENT_PRAME_PROVINCE", province);
            startActivityForResult(intent, RESULT_CITY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the city and its label change here; no query is sent, so the new city takes effect
        // on the next search. province is not updated from the result.
        if (requestCode == RESULT_CITY && data != null) {
            cityName = data.getStringExtra("INTENT_PRAME_CITY");
            cityTV.setText(cityName);
        }
    }

    @Override
    public void OnTimeOut(int RequestCode) {
        closeProgressDlg();
    }

    @Override
    public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
        closeProgressDlg();
    }

    @Override
    public void OnSuccess(int RequestCode, String content) {
        // Each reply replaces its own list. The list is cleared before parsing, so a parse failure
        // leaves it empty and shows the exception's message as a toast.
        closeProgressDlg();
        switch (RequestCode) {
            case REQUEST_DELIVERY_ADDRESS:
                try {
                    addressModels.clear();
                    addressModels.addAll(DataParser.getAddressList(content));
                    adapter.notifyDataSetChanged();
                } catch (HiDataException e) {
                    showToast(e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(e.getMessage());
                }
                break;
            case REQUEST_NEARREST_ADDRESS:
                try {
                    nearAddressModels.clear();
                    nearAddressModels.addAll(DataParser.getNearAddressList(content));
                    adapter.notifyDataSetChanged();
                } catch (HiDataException e) {
                    showToast(e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(e.getMessage());
                }
                break;
        }
    }

    /**
     * EventBus delivers LocationUpdateEvent here. The spinner is hidden, and location is replaced
     * only when the event carries a different object from LocationManager's current fix, compared
     * by reference.
     */
    public void onEvent(LocationUpdateEvent event) {
        BDLocation originLocation = LocationManager.getInstance().getBdLocation();
        if (activityIndicatorView != null) {
            activityIndicatorView.setVisibility(View.INVISIBLE);
        }
        if (event.getLocation() != originLocation) {
            location = event.getLocation();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows: position 0 is the current location, then the delivery row and the nearby row, each
     * present only when its list is non-empty.
     */
    class ListAdapter extends BaseAdapter {
        private final int TYPE_CURRENT_ADDRESS = 0, TYPE_ADDRESS = 1;

        @Override
        public int getCount() {
            // Three rows when both lists have data, two when only one does, zero when both are
            // empty, so the current-location row is hidden until a reply fills a list. Example: 3
            // delivery and 0 nearby gives 2 rows.
            int count = 0;
            if (addressModels.size() != 0 && nearAddressModels.size() != 0) {
                count = 3;
            } else if (addressModels.size() != 0 || nearAddressModels.size() != 0) {
                count = 2;
            }
            Log.i("count", "getCount: " + count);
            return count;
        }

        @Override
        public int getViewTypeCount() {
            // getCount yields only 0, 2 or 3, so this returns 2.
            return getCount() != 1 ? 2 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Matches the layout chosen in getView so recycled views are handed back to rows of
            // the same kind.
            return position == 0 ? TYPE_CURRENT_ADDRESS : TYPE_ADDRESS;
        }

        @Override
        public Object getItem(int position) {
            // Returns the whole list backing a row, not an element. With 3 rows, position 1 is
            // delivery and 2 is nearby; with 2 rows, whichever list is non-empty. getView calls it
            // only for positions after 0.
            int itemCount = getCount();
            return itemCount == 3 && position == 1 || itemCount == 2 && addressModels.size() != 0 ? addressModels :
                    itemCount == 3 && position == 2 || (itemCount == 2 && nearAddressModels.size() != 0) ? nearAddressModels :
                            null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view comes from a row of the same type, so only a fresh view needs the
            // layout picked by position.
            if (convertView == null) {
                convertView = position == 0 ? getLayoutInflater().inflate(R.layout.current_address_item, null) : getLayoutInflater().inflate(R.layout.address_item, null);
            }
            if (position == 0) {
                TextView currentAddressTV = ViewHolder.findViewById(convertView, R.id.currentAddressTV);
                // Keeps the spinner so onEvent and the relocate button can show or hide it.
                activityIndicatorView = ViewHolder.findViewById(convertView, R.id.activityIndicatorView);
                String addrStr = "";
                if (location != null) {
                    addrStr = location.getAddrStr();
                }
                // A missing or empty address string shows "定位失败".
                currentAddressTV.setText(StringUtil.isEmpty(addrStr) ? "定位失败" : addrStr);

                // Relocate restarts positioning and shows the spinner; onEvent hides it when the
                // next LocationUpdateEvent arrives.
                ViewHolder.findViewById(convertView, R.id.relocateTV).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LocationManager.getInstance().startLocation();
                        activityIndicatorView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                TextView titleTV = ViewHolder.findViewById(convertView, R.id.titleTV);
                MyGridView addressGridView = ViewHolder.findViewById(convertView, R.id.addressGridView);
                addressGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tag set further down picks the list; the grid position equals the
                        // list index because AddressAdapter shows entries from index 0.
                        String tag = (String) parent.getTag();
                        if (tag.equals("delivery")) {
                            saveManualSelectedLocation(addressModels.get(position));
                        } else if (tag.equals("near")) {
                            saveManualSelectedLocation(nearAddressModels.get(position));
                        }
                        postManualLocationEvent();
                    }
                });

                View moreLayout = ViewHolder.findViewById(convertView, R.id.moreLy);
                TextView moreProductCountTV = ViewHolder.findViewById(convertView, R.id.moreProductCountTV);

                moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The expanded/collapsed state is kept as a Boolean tag on moreLy itself,
                        // with no tag meaning collapsed. Redrawing the list makes getView read the
                        // tag back when it binds the delivery row.
                        Boolean isStretch = v.getTag() == null ? false : (Boolean) v.getTag();
                        v.setTag(!isStretch);

                        adapter.notifyDataSetChanged();
                    }
                });

                // A new AddressAdapter is made on every bind, so the expanded state lives in the
                // tag on moreLy, which stays with the row view.
                AddressAdapter addressAdapter = new AddressAdapter();
                addressGridView.setAdapter(addressAdapter);

                if (getItem(position) == addressModels) {

                    // More than two delivery addresses make the row collapsible. Collapsed, 5
                    // addresses read "还有3个收货地址" with a down arrow; expanded, the text is "收起" with
                    // an up arrow.
                    if (addressModels.size() > 2) {
                        moreLayout.setVisibility(View.VISIBLE);

                        addressAdapter.stretchable = true;
                        addressAdapter.isStretch = moreLayout.getTag() == null ? false : (Boolean) moreLayout.getTag();
                        moreProductCountTV.setText(addressAdapter.isStretch ?
                                "收起" :
                                "还有" + (addressModels.size() - 2) + "个收货地址");
                        Drawable rightDrawable = getResources().getDrawable(addressAdapter.isStretch ? R.drawable.ic_more_up : R.drawable.ic_more_down);
                        // setCompoundDrawables uses the drawable's bounds as set, so they are set
                        // to its minimum size first.
                        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                        moreProductCountTV.setCompoundDrawables(null, null, rightDrawable, null);
                    } else {
                        moreLayout.setVisibility(View.GONE);
                    }
                    titleTV.setText("收货地址");
                    addressAdapter.setAddress(addressModels);
                    addressGridView.setTag("delivery");
                } else if (getItem(position) == nearAddressModels) {
                    titleTV.setText("附近地址");
                    addressAdapter.setAddress(nearAddressModels);
                    addressGridView.setTag("near");

                    // The nearby row is never collapsible: stretchable stays false and every entry
                    // is shown.
                    moreLayout.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * Binds either AddressModel or NearAddressModel entries into a grid, telling them apart by
     * instanceof.
     */
    class AddressAdapter<T> extends BaseAdapter {
        private List<T> address;
        public boolean isStretch;
        public boolean stretchable;

        @Override
        public int getCount() {
            int count = 0;
            if (address != null) {
                // Only a collapsible, collapsed list of more than two shows two cells: 5 entries
                // give 2 collapsed and 5 expanded, and a nearby list of 5 gives 5.
                if (address.size() > 2 && !isStretch && stretchable) {
                    count = 2;
                } else {
                    count = address.size();
                }
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return address.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.address_list_item, null);
            }
            TextView titleTV = ViewHolder.findViewById(convertView, R.id.titleTV);
            TextView addressTV = ViewHolder.findViewById(convertView, R.id.addressTV);

            Object item = getItem(position);
            // Other item types leave the cell's text as it was, possibly from a recycled view.
            if (item instanceof AddressModel) {
                AddressModel model = (AddressModel) item;
                titleTV.setText(model.ShipTo + " , " + model.CellPhone);
                addressTV.setText(model.FullAddress);
            } else if (item instanceof NearAddressModel) {
                NearAddressModel model = (NearAddressModel) item;
                titleTV.setText(model.title);
                addressTV.setText(model.address);
            }
            return convertView;
        }

        /**
         * Keeps the caller's list reference, so later changes to that list show up on the next
         * redraw.
         */
        public void setAddress(List<T> address) {
            this.address = address;
            notifyDataSetChanged();
        }
    }
}
