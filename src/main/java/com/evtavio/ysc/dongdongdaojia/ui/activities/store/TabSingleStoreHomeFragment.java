/*
 * Shows one store's home page as a pull-to-refresh list: a header row with the store's details
 * over a blurred copy of its logo, a row of navigation tiles with a search box, and then one row
 * per product floor, loaded page by page. getData picks a location, fills the address bar and
 * sends two requests, store info and the first floor page, through one HttpUtil. Its listener
 * routes each reply by request code into storeBaseInfo or datas and then redraws through
 * ListViewAdapter. The scroll listener, getFloorList, isHaveMore and the listener share pageIndex,
 * currentFloorsCount, zeroSize and isLoading to drive paging. EventBus events hide the login
 * banner and change how the activities grid is stretched.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.adapter.ActivityGridAdapter;
import com.evtavio.ysc.dongdongdaojia.adapter.NavigateGridAdapter;
import com.evtavio.ysc.dongdongdaojia.adapter.ProductGridAdapter;
import com.evtavio.ysc.dongdongdaojia.app.HiApplication;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.StoreFloorModel;
import com.evtavio.ysc.dongdongdaojia.entities.StoreModel;
import com.evtavio.ysc.dongdongdaojia.entities.UserInfoVo;
import com.evtavio.ysc.dongdongdaojia.events.ActivitiesStretchStatusChangedEvent;
import com.evtavio.ysc.dongdongdaojia.events.LoginStatusChangedEvent;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.location.LocationManager;
import com.evtavio.ysc.dongdongdaojia.ui.activities.maps.ManualLocationActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.maps.StoreMapActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.SearchHistoryActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.OnWebClickListener;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseFragMent;
import com.evtavio.ysc.dongdongdaojia.utils.AnalyticalRequest;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;
import com.evtavio.ysc.dongdongdaojia.utils.FastBlur;
import com.evtavio.ysc.dongdongdaojia.utils.HttpUtil;
import com.evtavio.ysc.dongdongdaojia.utils.StringUtil;
import com.evtavio.ysc.dongdongdaojia.utils.ToastUtil;
import com.evtavio.ysc.dongdongdaojia.utils.ViewUtil;
import com.evtavio.ysc.dongdongdaojia.viewholder.StoreViewHolder;
import com.evtavio.ysc.dongdongdaojia.widgets.MyGridView;
import com.evtavio.ysc.dongdongdaojia.widgets.MyListView;
import com.evtavio.ysc.dongdongdaojia.widgets.WhorlView;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * storeId, location and showTabBar are public fields that the holder sets: showTabBar is read only
 * in onCreateView, storeId goes into every request, and a null location is filled in by getData.
 */
@SuppressLint("NewApi")
public class TabSingleStoreHomeFragment extends BaseFragMent implements View.OnClickListener {

    /**
     * Registered in onCreate and unregistered in onDestroy; both onEvent methods below are
     * delivered through it.
     */
    private EventBus eventBus = EventBus.getDefault();
    private ListViewAdapter listAdapter;
    private TextView addressTV, redpacketTextView;
    private MyListView lvData;
    /**
     * Decides whether the tab bar is shown, whether the address can be tapped and whether the red
     * packet banner is wired, all in onCreateView, so it has effect only if set before the view is
     * built.
     */
    public boolean showTabBar;
    /**
     * Floors in display order; adapter rows after the two header rows map onto this list by
     * offset.
     */
    private List<StoreFloorModel> datas;
    private HttpUtil http;
    private View view_listview_footer;
    /**
     * Keeps a refresh or next-page request from starting while another is pending; each listener
     * callback clears it.
     */
    private boolean isLoading = false;
    /**
     * Number of the last floor page asked for, advanced before each floor request and rolled back
     * when one fails.
     */
    private int pageIndex = 1;
    private static final int pageSize = 10;
    /**
     * Request codes passed to http.get and handed back to the listener, which uses them to pick
     * how the reply is handled.
     */
    public static final int REQUEST_BASE_INFO = 100;
    public static final int REQUEST_FLOOR_LIST = 101;
    public static final int REQUEST_FLOOR_LIST_MORE = 102;
    public String storeId;
    /**
     * Set once a further page adds no floors or a first page comes back empty; isHaveMore then
     * stops paging.
     */
    private boolean zeroSize;
    /**
     * Floor count after the last reply; isHaveMore checks it against pageSize, and the append
     * branch compares it with the new size.
     */
    private int currentFloorsCount;
    public BDLocation location;
    /**
     * Null until the first store info reply; while null the adapter shows no header rows and the
     * map button does nothing.
     */
    private StoreModel storeBaseInfo;
    private View tabBar;
    private View navigationBar;
    private View lyLoading;
    private WhorlView whorlView;

    /**
     * Request code for the banner's login screen; onActivityResult reacts only to this code.
     */
    private static final int REQUEST_LOGIN = 1000;

    /**
     * While true, every notifyDataSetChanged drops the cached logo bitmap, so the header loads and
     * blurs the logo again.
     */
    private boolean updateData;

    /**
     * Shows the loading overlay and starts its spinner; both views are looked up in onCreateView,
     * which has to run first.
     */
    @Override
    protected synchronized void showProgressDlg() {
        lyLoading.setVisibility(View.VISIBLE);
        whorlView.start();
    }

    /**
     * Stops the spinner before hiding the overlay, the reverse of showProgressDlg.
     */
    @Override
    protected synchronized void closeProgressDlg() {
        whorlView.stop();
        lyLoading.setVisibility(View.INVISIBLE);
    }



    /**
     * The listener is built here but uses lvData and listAdapter, which exist only after
     * onCreateView; requests are first sent from getData at the end of onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        eventBus.register(this);
        datas = new ArrayList<StoreFloorModel>();
        // The HttpUtil gets the application context, and one instance carries all three request
        // kinds.
        http=new HttpUtil(getActivity().getApplicationContext(), new HttpUtil.HttpEventListener() {
            // Like the other two callbacks, this clears isLoading, ends the list's refresh state
            // and hides the overlay, so the next refresh or page can start.
            @Override
            public void OnTimeOut(int RequestCode) {
                isLoading=false;
                lvData.onRefreshComplete();
                closeProgressDlg();
                // A timed-out page request rolls the page index back so the same page is asked for
                // next time; the store info request leaves it. The guard keeps the index from
                // dropping below zero.
                if (pageIndex>=1 && RequestCode != REQUEST_BASE_INFO)
                    pageIndex--;
            }

            @Override
            public void OnSuccess(int RequestCode, String content) {
                try {
                    switch (RequestCode) {
                        case REQUEST_BASE_INFO:
                            // Status 1 and 4 only raise a toast; the info is still shown in the
                            // header and saved.
                            storeBaseInfo = DataParser.getStoreDetailBaseInfo(content);
                            if (storeBaseInfo.StoreStatus==1){// 暂停营业
                                ToastUtil.showToast("很抱歉，门店歇业中，门店暂不提供服务", getActivity());
                            }else if (storeBaseInfo.StoreStatus==4){// 非营业时间
                                ToastUtil.showToast("很抱歉，现在是非营业时间，门店暂不提供服务", getActivity());
                            }
                            // Setting storeBaseInfo adds the two header rows, since getCount
                            // counts them only when it is non-null.
                            listAdapter.notifyDataSetChanged();
                            // The raw reply text is saved, not the parsed model.
                            Preferences.setStoreBaseInfo(content);
                            break;
                        case REQUEST_FLOOR_LIST:
                            // A first page replaces whatever floors were shown.
                            List<StoreFloorModel> floors = DataParser.getStoreFloorList(content);
                            datas.clear();
                            datas.addAll(floors);
                            listAdapter.notifyDataSetChanged();
                            // A first page adds nothing new only when it is empty; a reload thus
                            // also re-enables paging that a former last page stopped.
                            zeroSize = datas.isEmpty();
                            currentFloorsCount = datas.size();
                            // getFloorList already moved the index past its old value, so it is
                            // reset here. For example, after pages 1 to 3 the index is 3; a
                            // refresh raises it to 4 but asks for page 1, and this line sets it
                            // back to 1.
                            pageIndex = 1;
                            break;
                        case REQUEST_FLOOR_LIST_MORE:
                            datas.addAll(DataParser.getStoreFloorList(content));
                            listAdapter.notifyDataSetChanged();
                            // An append that leaves the size unchanged means the server had no
                            // more. For example, with 20 floors shown, an empty page 3 keeps the
                            // size at 20 and sets zeroSize.
                            if (currentFloorsCount == datas.size()) {
                                zeroSize = true;
                            }
                            currentFloorsCount = datas.size();
                            break;
                        default:
                            break;
                    }
                } catch (HiDataException ex) {
                    Toast.makeText(getActivity(), ex.Message, Toast.LENGTH_LONG)
                            .show();
                    if (pageIndex>=1 && RequestCode != REQUEST_BASE_INFO)
                        pageIndex--;
                }catch(Exception ex){
                    Toast.makeText(getActivity(), R.string.data_parser_error,
                            Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                    if (pageIndex>=1 && RequestCode != REQUEST_BASE_INFO)
                        pageIndex--;
                }
                isLoading=false;
                lvData.onRefreshComplete();
                closeProgressDlg();
            }

            // Network or server errors show the message text they came with, then do the same
            // cleanup and rollback as a timeout.
            @Override
            public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
                Toast.makeText(mContext, ErrorMsg, Toast.LENGTH_LONG).show();
                isLoading=false;
                lvData.onRefreshComplete();
                closeProgressDlg();
                if (pageIndex>=1 && RequestCode != REQUEST_BASE_INFO)
                    pageIndex--;
            }
        });
        super.onCreate(savedInstanceState);
    }

    /**
     * Wires all views and listeners first, because getData at the end fills addressTV and shows
     * the overlay.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.tab_single_store_home, container, false);
        // Passes the store's address, name and coordinates to the map screen.
        rootView.findViewById(R.id.mapTV).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The store's place is known only once its info has come.
                        if (storeBaseInfo == null)
                            return;
                        Intent intent = new Intent(getActivity(),
                                StoreMapActivity.class);
                        intent.putExtra("INTENT_PARAM_STORE_ADDRESS", storeBaseInfo.Address);
                        intent.putExtra("INTENT_PARAM_STORE_BASE_INFO", storeBaseInfo.StoreName);
                        intent.putExtra("INTENT_PARAM_STORE_LONGITUDE", storeBaseInfo.Longitude);
                        intent.putExtra("INTENT_PARAM_STORE_LATITUDE", storeBaseInfo.Latitude);
                        getActivity().startActivity(intent);
                    }
                });
        ImageView imgMQ =(ImageView)rootView.findViewById(R.id.img_mq_service);
        // When the service is not supported the button is only hidden; its listener is still set.
        if(!Preferences.isSupportMQServcie()){
            imgMQ.setVisibility(View.GONE);
        }
        imgMQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out tap opens login with code 200, which onActivityResult does not
                // match, so nothing here reacts when the user returns from that login.
                if(AppUtils.IsValidAccessToken()){
                    openCustomerService();
                }else{
                    Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                    startActivityForResult(intent, 200);
                    showToast(R.string.toast_login_prompts);
                }
            }
        });
        tabBar = rootView.findViewById(R.id.tabBar);
        tabBar.setVisibility(showTabBar ? View.VISIBLE : View.GONE);
        tabBar.findViewById(R.id.homeButton).setOnClickListener(this);
        tabBar.findViewById(R.id.categoryButton).setOnClickListener(this);
        tabBar.findViewById(R.id.cartButton).setOnClickListener(this);
        navigationBar = rootView.findViewById(R.id.navigationBar);
        lyLoading = rootView.findViewById(R.id.lyLoading);
        // The spinner is looked up only when the overlay exists in the layout.
        if (lyLoading!=null){
            whorlView = (WhorlView) lyLoading.findViewById(R.id.whorl2);
        }
        listAdapter = new ListViewAdapter();

        // The footer shows the loading text while a further page is pending and is hidden once no
        // pages are left.
        this.view_listview_footer = LayoutInflater.from(this.getActivity()).inflate(R.layout.list_footer, null);
        lvData = (MyListView) rootView.findViewById(R.id.lvData);
        lvData.setAdapter(listAdapter);
        lvData.addFooterView(view_listview_footer);

        // Pull to refresh reloads both store info and the first page; it is ignored while another
        // load is pending.
        lvData.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isLoading) {
                    getData();
                    isLoading = true;
                }
            }
        });
        lvData.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This fires when scrolling stops or flings with the list's last position, the
                // footer included, on screen.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING ||
                        scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) &&
                        lvData.getLastVisiblePosition() == lvData.getCount() - 1) {
                    // With no more pages the footer is cleared and hidden, and the toast repeats
                    // each time the user reaches the end.
                    if (!isHaveMore()) {
                        showToast(R.string.data_load_complate);
                        ((TextView) view_listview_footer.findViewById(R.id.textview_fotter_text)).setText("");
                        view_listview_footer.setVisibility(View.GONE);

                    } else {
                        // The next page is asked for only when nothing is loading; isLoading is
                        // set either way and is cleared by the reply.
                        if (!isLoading) {
                            showToast(R.string.data_load_next);
                            getFloorList(false);
                            ((TextView) view_listview_footer.findViewById(R.id.textview_fotter_text)).setText(getString(R.string.data_load_isloading));
                            view_listview_footer.setVisibility(View.VISIBLE);
                        }
                        isLoading = true;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Passes the first visible position on to the list on every scroll.
                lvData.setFirstItemIndex(firstVisibleItem);
                // The navigation bar stays transparent while position 0 or 1 is at the top and
                // takes the bar drawable once the user scrolls past them.
                if (firstVisibleItem <= 1) {
                    navigationBar.setBackground(null);
                    navigationBar.setBackgroundColor(Color.TRANSPARENT);
                } else if (firstVisibleItem > 1) {
                    navigationBar.setBackground(getResources().getDrawable(R.drawable.top_bar_bg));
                }
            }
        });

        // The address opens manual location selection but can be tapped only when the tab bar is
        // hidden.
        addressTV = (TextView)rootView.findViewById(R.id.addressTV);
        addressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ManualLocationActivity.class);
                getActivity().startActivity(intent);
            }
        });
        addressTV.setClickable(!showTabBar);

        if (!showTabBar) {
            // redpacketTextView is looked up only in this case.
            redpacketTextView = (TextView)rootView.findViewById(R.id.redpacketTextView);
            ((View)redpacketTextView.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login from the banner uses REQUEST_LOGIN, so onActivityResult sends the app
                    // home when the user comes back.
                    Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                }
            });
            rootView.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRedpacketTV(false);
                }
            });
            // The banner shows only when the promotion is enabled and no valid token exists.
            showRedpacketTV(Preferences.getIsOpenAppPromoteCoupons()
                    && !AppUtils.IsValidAccessToken());
        }
        getData();
        return rootView;
    }
    /**
     * 打开美洽客服
     */

    private void openCustomerService() {
        // Member info is optional; when present its real name goes in as both the client name and
        // the customized id, and otherwise both are left out.
        UserInfoVo data = Preferences.getMemberinfo();
        HashMap<String, String> clientInfo = new HashMap<>();
        if (data != null) {
            clientInfo.put("name", data.realName);
        }

        Intent intent = new MQIntentBuilder(getActivity())
                .setClientInfo(clientInfo)
                .setCustomizedId(data != null ? data.realName : null)
                .build();
        startActivity(intent);

    }
    /**
     * 显示或隐藏首次登录红包提示栏
     */
    private void showRedpacketTV(boolean show) {
        // Builds the prefix, the amount to two decimals and the suffix, and colors the amount
        // orange. For an amount of 5 the text reads prefix + "5.00" + suffix, and indexOf finds
        // "5.00" right after the ten-character prefix, so characters 10 to 14 are colored.
        if (show) {
            String prefix = "首次登录APP即可享";
            String subfix = "元红包";
            double amount = Preferences.getAppPromoteCouponsAmount();
            String amountText = String.format("%.2f", amount);
            String text = String.format("%s%s%s", prefix, amountText, subfix);
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            builder.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.orange)),
                    text.indexOf(amountText),
                    text.indexOf(amountText) + amountText.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ((View)redpacketTextView.getParent()).setVisibility(View.VISIBLE);
            redpacketTextView.setText(builder, TextView.BufferType.SPANNABLE);


            // With the banner shown the bar gets no top padding and a 44dp height; hidden, it gets
            // 20dp of top padding and a 64dp height, so the content area stays 44dp either way.
            navigationBar.setPadding(0, 0, 0, 0);

            ViewGroup.LayoutParams layoutParams = navigationBar.getLayoutParams();
            layoutParams.height = ViewUtil.dpToPx(getActivity(), 44f);
            navigationBar.setLayoutParams(layoutParams);

        }
        else {
            ((View) redpacketTextView.getParent()).setVisibility(View.GONE);


            navigationBar.setPadding(0, ViewUtil.dpToPx(getActivity(), 20f), 0, 0);

            ViewGroup.LayoutParams layoutParams = navigationBar.getLayoutParams();
            layoutParams.height = ViewUtil.dpToPx(getActivity(), 64f);
            navigationBar.setLayoutParams(layoutParams);
        }
    }

    /**
     * A manual location wins over the one from BDLocation; once set, location is kept for later
     * calls.
     */
    private void getData() {
        if (location==null){
            LocationManager manager = LocationManager.getInstance();
            location = manager.manualLocation != null ? manager.manualLocation : manager.getBdLocation();
        }

        // The location's description is shown, or the saved address when that is empty.
        String address = location.getLocationDescribe();
        if(StringUtil.isEmpty(address)) {
            address = Preferences.getLocationAddress();
        }

        addressTV.setText(address);

        // Both requests are sent together, and the overlay is hidden by whichever reply comes
        // first.
        getStoreBaseInfo();
        getFloorList(true);
    }

    /**
     * 获取门店基本信息
     */
    private void getStoreBaseInfo() {
        // storeId is added to the query string as it is.
        String url = new StringBuilder()
                .append(app.getAppConfig().API_SVR_URL)
                .append("/AppShop/AppShopHandler.ashx?action=GetStoreHomePageBaseInfo")
                .toString();
        url+="&StoreId="+storeId;
        http.get(url, REQUEST_BASE_INFO,-1);
        showProgressDlg();
    }

    /**
     * 获取楼层列表
     * @param refresh 为true时重新加载第一页
     */
    private void getFloorList(boolean refresh)
    {
        // Builds the floor list URL from the configured server root.
        String url=new StringBuilder()
                .append(app.getAppConfig().API_SVR_URL)
                .append("/AppShop/AppShopHandler.ashx?action=GetStoreHomePageFloorList")
                .toString();
        // The index is advanced before sending so the request asks for the next page; a first-page
        // reload asks for page 1 and sets the index to 1 when it arrives. Every failure path
        // decrements it again so a failed page is retried rather than skipped, and a failed
        // reload keeps the pages shown.
        pageIndex++;
        Map<String, String> params = new HashMap<String, String>();
        // For example, after the first page the index is 1; scrolling to the end raises it to 2
        // and asks for page 2 of 10 floors.
        params.put("PageIndex",""+(refresh ? 1 : pageIndex));
        params.put("PageSize", "" + pageSize);
        params.put("StoreId", storeId);
        // The request code chooses whether the reply replaces the list or is appended to it.
        if (refresh)
            http.get(url, params, REQUEST_FLOOR_LIST, -1);
        else {
            http.get(url, params, REQUEST_FLOOR_LIST_MORE, -1);
        }
        showProgressDlg();
    }

    /**
     * Posts a store page view with storeId each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticalRequest.postSingleStoreHomePageAnalyticalRequest(getContext(), storeId);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Unregisters after super.onDestroy, so no more events reach the fragment once it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private boolean isHaveMore() {
        // The list has no more pages when the last floor count is not a whole multiple of pageSize
        // (e.g. 23 floors with pageSize 10 gives remainder 3), or when an append left the count
        // unchanged or a reload came back empty. An exact multiple such as 20 still reports more,
        // so one extra request is made before zeroSize stops it.
        if (currentFloorsCount % pageSize > 0||zeroSize)
            return false;
        return true;
    }

    /**
     * Any return from the banner login goes home with 3, whatever resultCode is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_LOGIN) {
            ((HiApplication)getActivity().getApplication()).goHome(3);
        }
    }

    /**
     * After a login the banner is hidden; showRedpacketTV also gives the navigation bar its 64dp
     * height and 20dp padding.
     */
    public void onEvent(LoginStatusChangedEvent event) {
        if (event.IsLogined()) {
            showRedpacketTV(false);
        }
    }

    /**
     * Rows: with store info, row 0 is the header and row 1 is the navigation tiles, and floors
     * follow; without store info, every row is a floor.
     */
    class ListViewAdapter extends BaseAdapter {
        private static final int TYPE_ADV = 0;
        private static final int TYPE_BOTTOM = 1;
        private static final int TYPE_TAGS = 2;
        /**
         * Taken from the activity when the adapter is built in onCreateView.
         */
        private LayoutInflater inflater=getActivity().getLayoutInflater();
        /**
         * Logo bitmap kept so the header can be blurred again on later binds without reloading the
         * image.
         */
        private Bitmap blurImageBitMap;
        /**
         * Last inflated header view, kept so the asynchronous logo load can set its background.
         */
        private View header;

        public ListViewAdapter() {}

        /**
         * Clears the cached bitmap first so a forced update blurs a freshly loaded logo.
         */
        @Override
        public void notifyDataSetChanged() {
            if (updateData) {
                blurImageBitMap = null;
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // For example, store info plus 5 floors gives 7 rows; without store info, 5.
            return (storeBaseInfo==null?0:2)+datas.size();
        }

        @Override
        public int getItemViewType(int position) {
            int item_type = TYPE_BOTTOM;
            if (storeBaseInfo != null && position == 0) {
                item_type = TYPE_ADV;
            }
            else if (storeBaseInfo != null && position == 1) {
                item_type = TYPE_TAGS;
            }
            else {
                item_type = TYPE_BOTTOM;
            }
            return item_type;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            // For floor rows, subtracts the number of header rows. For example, position 3 of 7
            // rows with 5 floors gives 3 - (7 - 5) = 1.
            return datas.get(position - (getCount() - datas.size()));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);

            StoreViewHolder storeViewHolder = null;
            NavigateHolder navigateHolder = null;
            StoreFloorViewHolder floorViewHolder=null;

            // Fresh views get a holder with adapters set once; recycled views reuse the holder
            // kept in their tag.
            if (convertView == null) {
                switch (type) {
                    case TYPE_ADV:
                        storeViewHolder = new StoreViewHolder();
                        convertView = getActivity().getLayoutInflater().inflate(
                                R.layout.ly_single_store_home_header, null);
                        storeViewHolder.activitiesGridView = (MyGridView) convertView.findViewById(R.id.activitiesGridView);
                        storeViewHolder.activitiesGridView.setAdapter(new ActivityGridAdapter(getActivity()));
                        storeViewHolder.minOrderPriceTV = (TextView) convertView.findViewById(R.id.minOrderPriceTV);
                        storeViewHolder.storeNameTV = (TextView) convertView.findViewById(R.id.storeNameTV);
                        storeViewHolder.storeIconImgView = (ImageView) convertView.findViewById(R.id.storeIconImgView);
                        storeViewHolder.businessTimeTV = (TextView) convertView
                                .findViewById(R.id.businessTimeTV);
                        storeViewHolder.deliveryPriceTV=(TextView)convertView.findViewById(R.id.deliveryPriceTV);
                        convertView.setTag(storeViewHolder);
                        // The blur callback draws on this header view rather than on the view
                        // being bound.
                        header = convertView;
                        break;
                    case TYPE_TAGS:
                        navigateHolder = new NavigateHolder();
                        convertView = inflater.inflate(
                                R.layout.ly_single_store_navigates, null);

                        //为搜索框添加点击事件
                        View searchLy = convertView.findViewById(R.id.searchButtonView);
                        // Store search opens with this store's id.
                        searchLy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //进入门店商品搜索界面
                                Intent intent = new Intent(getActivity(), SearchHistoryActivity.class);
                                intent.putExtra("INTENT_PARAM_STORE_ID", storeId);
                                startActivity(intent);
                            }
                        });

                        navigateHolder.navigateGridView = (MyGridView) convertView.findViewById(R.id.navigateGridView);
                        convertView.setTag(navigateHolder);

                        NavigateGridAdapter navigateAdapter = new NavigateGridAdapter(getActivity());
                        // Taps on the navigation tiles are handled by OnWebClickListener.
                        navigateAdapter.setImageClickedListener(new OnWebClickListener(getActivity()));
                        navigateHolder.navigateGridView.setAdapter(navigateAdapter);
                        break;
                    case TYPE_BOTTOM:
                        floorViewHolder = new StoreFloorViewHolder();
                        convertView = getActivity().getLayoutInflater().inflate(
                                R.layout.ly_single_store_products_item, null);
                        floorViewHolder.floorImgView = (ImageView) convertView.findViewById(R.id.floorImgView);
                        floorViewHolder.productGridView = (MyGridView) convertView.findViewById(R.id.productGridView);
                        floorViewHolder.productGridView.setAdapter(new ProductGridAdapter(getActivity()));
                        floorViewHolder.floorNameTV = (TextView)convertView.findViewById(R.id.tagNameTV);
                        // Each bind stores the floor's marketing URL as this image's tag.
                        floorViewHolder.floorImgView.setOnClickListener(new OnWebClickListener(getActivity()));
                        convertView.setTag(floorViewHolder);
                        break;
                }
            } else {
                switch (type) {
                    case TYPE_ADV:
                        storeViewHolder = (StoreViewHolder) convertView.getTag();
                        break;
                    case TYPE_TAGS:
                        navigateHolder = (NavigateHolder) convertView.getTag();
                        break;
                    case TYPE_BOTTOM:
                        floorViewHolder = (StoreFloorViewHolder) convertView.getTag();
                        break;
                }
            }

            switch (type) {
                case TYPE_ADV:
                    // Times are compared as numbers with the colon removed. For example, "22:00"
                    // gives 2200, which is more than 600 from "06:00", so the text becomes start
                    // 至次日 end.
                    storeViewHolder.businessTimeTV.setText(storeBaseInfo.OpenStartDate
                            + "至" + storeBaseInfo.OpenEndDate);
                    if(Integer.parseInt(storeBaseInfo.OpenStartDate.replace(":",""))>Integer.parseInt(storeBaseInfo.OpenEndDate.replace(":",""))){
                        storeViewHolder.businessTimeTV.setText(storeBaseInfo.OpenStartDate
                                + "至次日" + storeBaseInfo.OpenEndDate);
                    }

                    storeViewHolder.storeNameTV.setText(storeBaseInfo.StoreName);
                    storeViewHolder.minOrderPriceTV.setText("￥"+storeBaseInfo.MinOrderPrice+"起送");
                    storeViewHolder.deliveryPriceTV.setText("  配送费￥"+storeBaseInfo.StoreFreight);

                    // Both values at or below zero: the first field says free delivery and the fee
                    // is blank. Minimum only: the fee says free. Fee only: the minimum is blank
                    // and the fee loses its leading spaces. Both positive: the default texts stay.
                    if(Double.parseDouble(storeBaseInfo.MinOrderPrice)<=0&&Double.parseDouble(storeBaseInfo.StoreFreight)<=0){
                        storeViewHolder.minOrderPriceTV.setText("免配送费");
                        storeViewHolder.deliveryPriceTV.setText("");
                    }else if(Double.parseDouble(storeBaseInfo.MinOrderPrice)>0&&Double.parseDouble(storeBaseInfo.StoreFreight)<=0){
                        storeViewHolder.deliveryPriceTV.setText("  免配送费");
                    }else if(Double.parseDouble(storeBaseInfo.MinOrderPrice)<=0&&Double.parseDouble(storeBaseInfo.StoreFreight)>0){
                        storeViewHolder.minOrderPriceTV.setText("");
                        storeViewHolder.deliveryPriceTV.setText("配送费￥"+storeBaseInfo.StoreFreight);
                    }
                    // The logo is shown directly, while a separate load below feeds the blur.
                    ImageLoader.getInstance().displayImage(storeBaseInfo.StoreLogo, storeViewHolder.storeIconImgView,
                            option);
                    // The cached bitmap is reused unless updateData cleared it.
                    if (blurImageBitMap != null) {
                        blur(blurImageBitMap, header);
                    }
                    else {
                        ImageLoader.getInstance().loadImage(storeBaseInfo.StoreLogo, option, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {}

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {}

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                blurImageBitMap = bitmap;
                                blur(bitmap, header);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {}
                        });
                    }


                    // The activities grid gets light text, the current stretch state and the
                    // activity list on every bind.
                    ActivityGridAdapter activityGridAdapter = (ActivityGridAdapter) storeViewHolder.activitiesGridView.getAdapter();
                    activityGridAdapter.setLightText(true);
                    activityGridAdapter.setStretch(storeBaseInfo.isStretchActivities);
                    activityGridAdapter.setActivities(storeBaseInfo.Activities);
                    break;

                case TYPE_TAGS:
                    NavigateGridAdapter navigateAdapter = (NavigateGridAdapter) navigateHolder.navigateGridView.getAdapter();
                    // The tiles list is assigned straight to the adapter's field, so
                    // notifyDataSetChanged is needed to redraw.
                    navigateAdapter.navigates = storeBaseInfo.Marktings;

                    navigateAdapter.notifyDataSetChanged();
                    break;
                case TYPE_BOTTOM:
                    // Same offset as getItem: the position minus the number of header rows.
                    int pos = position - (getCount() - datas.size());
                    StoreFloorModel model = datas.get(pos);
                    // The marketing link is built from the server root, the store id and the
                    // floor's image id.
                    String adv_url = String.format("%s/appshop/StoreMarketing?StoreId=%s&ImageId=%s", app.getAppConfig().API_SVR_URL, storeId, model.ImageId);
                    floorViewHolder.floorNameTV.setText(model.FloorName);
                    floorViewHolder.floorImgView.setTag(adv_url);
                    ImageLoader.getInstance().displayImage(model.ImageUrl, floorViewHolder.floorImgView, option);
                    ProductGridAdapter productGridAdapter = (ProductGridAdapter) floorViewHolder.productGridView.getAdapter();
                    productGridAdapter.setProducts(model.Products);
                    // The same adapter is set again after setProducts, which makes the grid
                    // rebuild its cells.
                    floorViewHolder.productGridView.setAdapter(productGridAdapter);
                    break;
            }
            return convertView;
        }
    }

    class StoreFloorViewHolder{
        public ImageView floorImgView;
        public TextView floorNameTV;
        public MyGridView productGridView;
    }
    class NavigateHolder {
        MyGridView navigateGridView;
    }

    /**
     * default_pic stands in for an empty URI, while loading and on failure; images are also cached
     * on disk.
     */
    DisplayImageOptions option = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_pic)
            .showImageOnLoading(R.drawable.default_pic)
            .showImageOnFail(R.drawable.default_pic).cacheOnDisc(true).build();

    /**
     * Stores the new stretch state on the store info and redraws, so the header's next bind passes
     * it to the activities grid.
     */
    public void onEvent(ActivitiesStretchStatusChangedEvent event) {
        storeBaseInfo.isStretchActivities = event.isStretch;
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Opens search history flagged to search among stores.
     */
    private void goSearch() {
        Intent intent = new Intent(getActivity(), SearchHistoryActivity.class);
        intent.putExtra(SearchHistoryActivity.INTENT_PARAM_GOTO_STORES_SEARCH, true);
        startActivity(intent);
    }
    /**
     * The flag is kept for the adapter; when it is true and a location is already known, the whole
     * page reloads.
     */
    public void setUpdateData(boolean updateData) {
        this.updateData = updateData;

        if((location==null)||!updateData)return;

        getData();
    }

    /**
     * Home goes back through the application with 0, category opens with this store's id, and cart
     * opens with no extras.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeButton:
                ((HiApplication)getActivity().getApplication()).goHome(0);
                break;
            case R.id.categoryButton: {
                Intent intent = new Intent(getActivity(), SingleStoreCategoryActivity.class);
                intent.putExtra("INTENT_PARAM_STORE_ID", storeId);
                startActivity(intent);
                break;
            }
            case R.id.cartButton: {
                Intent intent = new Intent(getActivity(), StoreCartActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Shrinks the bitmap tenfold before blurring at radius 8, for example 200×200 to 20×20, and
     * sets the result as the view's background; a null bitmap is skipped.
     */
    private void blur(Bitmap bkg, View view) {
        if (bkg!=null)
        {
            int scaleRatio=10;
            int blurRadius=8;
            Bitmap overlay = Bitmap.createScaledBitmap(bkg, bkg.getWidth() / scaleRatio, bkg.getHeight() / scaleRatio, false);
            overlay = FastBlur.doBlur(overlay, blurRadius, true);
            view.setBackground(new BitmapDrawable(view.getResources(), overlay));
        }
    }

}
