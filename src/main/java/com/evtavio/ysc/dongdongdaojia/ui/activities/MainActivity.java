/*
 * Runs the app's four-tab main screen by swapping tagged fragments in one container. On creation
 * it starts locating. The first usable fix sends a nearest-store request; that reply sets
 * homeStatus and chains a default-data request, whose reply saves feature flags and calls
 * showFragments, which picks a tab through changeTabs. EventBus events for cart count, location,
 * login and home status drive later updates. The refreshHomeFragment and renewFragment flags tell
 * changeTabs whether to refresh the home fragment or rebuild it. It also registers a broadcast
 * receiver and push service, and binds the push client id to the signed-in user.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.ExitApplication;
import com.evtavio.ysc.dongdongdaojia.app.HiApplication;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.HomeStatusModel;
import com.evtavio.ysc.dongdongdaojia.entities.RegisterOptVo;
import com.evtavio.ysc.dongdongdaojia.entities.UserInfoVo;
import com.evtavio.ysc.dongdongdaojia.events.CertChangeEvent;
import com.evtavio.ysc.dongdongdaojia.events.HomeStatusChangedEvent;
import com.evtavio.ysc.dongdongdaojia.events.LocationUpdateAlertEvent;
import com.evtavio.ysc.dongdongdaojia.events.LocationUpdateEvent;
import com.evtavio.ysc.dongdongdaojia.events.LoginStatusChangedEvent;
import com.evtavio.ysc.dongdongdaojia.events.ManualLocationUpdateEvent;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.jservices.GTPushIntentService;
import com.evtavio.ysc.dongdongdaojia.jservices.GTPushService;
import com.evtavio.ysc.dongdongdaojia.jservices.PushBindRequest;
import com.evtavio.ysc.dongdongdaojia.location.LocationManager;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.LocationFailedAlertActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.NoStoreAlertFragment;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.TabSingleStoreHomeFragment;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.TabStoreCartFragMent;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.TabStoresHomeFragment;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseFragMent;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseFragmentActivity;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;
import com.evtavio.ysc.dongdongdaojia.utils.HttpUtil;
import com.evtavio.ysc.dongdongdaojia.widgets.BadgeView;
import com.igexin.sdk.PushManager;

import de.greenrobot.event.EventBus;

/**
 * 类描述：主界面（4个tab切换fragment）
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    public static final String INTENT_INIT_TAB = "init_tab";

    /**
     * One tag per tab index 0–3. changeTabs finds and adds fragments by these tags, so their order
     * must match tabButtons and the first four tabImageRes entries.
     */
    private static final String[] TAB_FRAGMENT_TAGS = { "page1", "page2", "page3",
            "page4" };

    /** 只是将下面四个模块的Icon换了。没有做大的修改，而是切换fragment */
    private int[] tabImageRes; // id放入数组，便于切换

    /** 当前显示的fragment */
    private BaseFragMent mFragment;

    /**
     * Last fragment built by getHomeFragment. onResume re-runs showFragments only once this is
     * non-null, that is, after home data has arrived.
     */
    private BaseFragMent homeFragment;

    /**
     * Latest home status, from the nearest-store reply or a HomeStatusChangedEvent. Its Status
     * string picks the home fragment type in getHomeFragment, and its StoreId is passed to the
     * category and single-store fragments.
     */
    private HomeStatusModel homeStatus;

    /**
     * Set when the home status changes. It makes changeTabs remove and rebuild the tab-0 fragment
     * instead of reusing it, and is cleared once that rebuild happens.
     */
    private boolean renewFragment;

    private int[] tabButtons;

    private Toast toast;

    /**
     * -1 means no tab has been shown yet. changeTabs uses it to skip restoring an old icon, and
     * showFragments uses it to open tab 0 by default.
     */
    private int currentTabIndex = -1;
    /**
     * -1 means no tab was requested through preChangeTabs.
     */
    private int preChangeIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerMessageReceiver(); // used for receive msg

        // 注册并初始化推送服务
        PushManager.getInstance().initialize(this, GTPushService.class);
        PushManager.getInstance().registerPushIntentService(
                getApplicationContext(), GTPushIntentService.class);

        // The stored location is cleared before locating starts, so each launch begins from a
        // fresh fix.
        Preferences.clearLocation();
        startLocation();

    }

    /**
     * Starts locating and returns true only when all three location permissions are granted.
     * Otherwise it opens LocationFailedAlertActivity for a result, and onActivityResult calls this
     * again when that returns data. The progress dialog shown here is closed by the
     * LocationUpdateEvent handler.
     */
    private boolean startLocation() {
        if (AppUtils.checkPermissionGranted(MainActivity.this,
                "android.permission.ACCESS_FINE_LOCATION")
                && AppUtils.checkPermissionGranted(MainActivity.this,
                "android.permission.ACCESS_COARSE_LOCATION")
                && AppUtils.checkPermissionGranted(MainActivity.this,
                "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS")) {
            showProgressDlg();
            LocationManager.getInstance().startLocation();
            return true;
        } else {
            Intent intent = new Intent(this, LocationFailedAlertActivity.class);
            startActivityForResult(intent, REQUEST_GET_LOCATION_ACCESS);
            return false;
        }
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initViews() {
        findViewById(R.id.index_nav_btn_01).setOnClickListener(this);
        findViewById(R.id.index_nav_btn_02).setOnClickListener(this);
        findViewById(R.id.index_nav_btn_03).setOnClickListener(this);
        findViewById(R.id.index_nav_btn_04).setOnClickListener(this);

        certCountBadgeView = (BadgeView) findViewById(R.id.certProductCountTextView);
        certCountBadgeView.setVisibility(View.INVISIBLE);

        // Indices 0–3 hold the unselected icons and 4–7 the selected icons of the same tabs, so
        // tab i's selected icon is at i + 4.
        tabImageRes = new int[8];
        tabImageRes[0] = R.drawable.btn_index_01;
        tabImageRes[1] = R.drawable.btn_index_02;
        tabImageRes[2] = R.drawable.btn_index_03;
        tabImageRes[3] = R.drawable.btn_index_04;
        tabImageRes[4] = R.drawable.btn_index_01_d;
        tabImageRes[5] = R.drawable.btn_index_02_d;
        tabImageRes[6] = R.drawable.btn_index_03_d;
        tabImageRes[7] = R.drawable.btn_index_04_d;

        // Button view ids in tab order, matching TAB_FRAGMENT_TAGS and tabImageRes.
        tabButtons = new int[4];

        tabButtons[0] = R.id.index_nav_btn_01;
        tabButtons[1] = R.id.index_nav_btn_02;
        tabButtons[2] = R.id.index_nav_btn_03;
        tabButtons[3] = R.id.index_nav_btn_04;
    }

    private BadgeView certCountBadgeView;

    private HttpUtil http;
    public static final String TAG = "Main";

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {

        // One HttpUtil and one listener serve both requests, told apart by request code. Timeout,
        // error and success each close the progress dialog.
        http = new HttpUtil(this, new HttpUtil.HttpEventListener() {
            @Override
            public void OnTimeOut(int RequestCode) {
                closeProgressDlg();
            }

            @Override
            public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
                Toast.makeText(MainActivity.this, ErrorMsg, Toast.LENGTH_SHORT)
                        .show();
                closeProgressDlg();
            }

            @Override
            public void OnSuccess(int RequestCode, String content) {
                closeProgressDlg();
                try {
                    // The home-status reply is saved and compared with the previous status. For
                    // example, "storeList" followed by "goToStore" sets renewFragment, while the
                    // first reply (homeStatus null) never does. It then chains getDefaultData, so
                    // the two requests run in that order.
                    if (RequestCode == REQUEST_GET_PAGEINFO) {
                            HomeStatusModel statusModel = DataParser
                                    .getHomeStatus(content);
                            Preferences.setHomeStatus(statusModel.Status);
                            if (homeStatus != null
                                    && !homeStatus.Status
                                    .equals(statusModel.Status)) {
                                renewFragment = true;
                            }
                            homeStatus = statusModel;
                            getDefaultData();
                    } else if (RequestCode == REQUEST_DEFAULT_DATA) {
                        // Every flag and registration option is saved before showFragments runs.
                        // Fragments built then read the new values, such as tab 2 checking
                        // getIsOpenMultStore.
                        Preferences.setAppCategoryTemplateStatus(DataParser
                                .AppCategoryTemplateStatus(content));
                        Preferences.setIsSupportMqService(DataParser
                                .isSupportMQService(content));
                        Preferences.setIsOpenSupplier(DataParser
                                .IsOpenSupplier(content));
                        Preferences.setIsOpenAppPromoteCoupons(DataParser
                                .IsOpenAppPromoteCoupons(content));
                        Preferences.setAppPromoteCouponsAmount((float) DataParser
                                .AppPromoteCouponsAmount(content));
                        Preferences.setIsOpenMultStore(DataParser
                                .IsOpenMultiStore(content));
                        Preferences.setIsOpenReferral(DataParser
                                .IsOpenReferral(content));
                        RegisterOptVo regopt = DataParser
                                .getRegisterOpt(content);
                        Preferences
                                .setIsSuportPhoneRegister(regopt.IsSuportPhoneRegister);
                        Preferences
                                .setIsSuportEmailRegister(regopt.IsSuportEmailRegister);
                        Preferences.setIsValidEmail(regopt.IsValidEmail);
                        Preferences
                                .setRegisterExtendInfo(regopt.RegisterExtendInfo);

                        showFragments();
                    }
                } catch (HiDataException hiException) {
                    Toast.makeText(MainActivity.this,
                            hiException.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Binds the push client id to the stored user, if both are available now.
        setAliasAndTag();

        // Lets the onEvent methods below receive events until onDestroy unregisters them.
        eventBus = EventBus.getDefault();
        eventBus.register(this);

        ((HiApplication) getApplication()).setMain(this);
        // The badge is shown at startup only with a valid access token and a positive stored
        // count. Otherwise it stays invisible, as initViews left it.
        if (AppUtils.IsValidAccessToken() && Preferences.getCertCount() > 0) {
            certCountBadgeView.setVisibility(View.VISIBLE);
            certCountBadgeView.setText("" + Preferences.getCertCount());
        }
    }

    /**
     * Called only from the home-status reply. Its own reply is what first shows the tabs.
     */
    private void getDefaultData() {
        String url = "http://www.shop.example/"
                + "/AppShop/AppShopHandler.ashx?action=getDefaultData";
        http.get(url, REQUEST_DEFAULT_DATA, -1);
    }

    /**
     * Latitude is sent before longitude: getPageInfo(116.4, 39.9) sends fromLatLng=39.9,116.4. The
     * progress dialog shown here is closed by the HTTP listener.
     */
    private void getPageInfo(double longitude, double latitude) {
        showProgressDlg();
        String url = "http://www.shop.example/"
                + "/AppShop/AppShopHandler.ashx?action=GetNearestStore&fromLatLng="
                + latitude +
                "," + longitude;
        http.get(url, REQUEST_GET_PAGEINFO, -1);
    }

    /**
     * KeyEvent
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each back-key press-down is consumed here and shows a quit prompt that cannot be
        // cancelled by touching outside it. OK exits through ExitApplication, and Cancel just
        // closes the prompt.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(getString(R.string.dialog_content_quit))
                    .setPositiveButton(R.string.button_title_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    ExitApplication.getInstance().exit();
                                }
                            })
                    .setNegativeButton(R.string.button_title_cancel, null)
                    .create();
            alertDialog.setCancelable(false);
            alertDialog.show();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Records a tab for the next showFragments run to open instead of the default. Both changeTabs
     * and showFragments clear it.
     */
    public void preChangeTabs(int index) {
        preChangeIndex = index;
    }

    /**
     * 切换fragment
     *
     */
    public void changeTabs(int index) {
        preChangeIndex = -1; // a tab shown since goHome drops the tab it asked for

        // The index must be 0–3, because it indexes TAB_FRAGMENT_TAGS, tabButtons and tabImageRes.
        String tag = TAB_FRAGMENT_TAGS[index];
        mFragment = (BaseFragMent) getSupportFragmentManager()
                .findFragmentByTag(tag);
        // Selecting the tab that is already current changes nothing.
        if (index != currentTabIndex) {
            if (currentTabIndex >= 0) {
                // 旧的tab图标恢复为未选中
                ImageView oldImage = (ImageView) findViewById(tabButtons[currentTabIndex]);
                oldImage.setImageResource(tabImageRes[currentTabIndex]);
                oldImage.invalidate();
            }
            ImageView newImage = (ImageView) findViewById(tabButtons[index]);
            // Shows the selected icon; for example, tab 2 uses tabImageRes[6].
            newImage.setImageResource(tabImageRes[index + 4]);
            newImage.invalidate();
            currentTabIndex = index;

            // A changed home status removes the existing home fragment, so the branch below builds
            // one of the new type.
            if (index == 0 && mFragment != null && renewFragment) {
                getSupportFragmentManager().beginTransaction()
                        .remove(mFragment).commit();
                mFragment = null;
                renewFragment = false;
            }
            // No fragment exists under this tab's tag, so one is built. Tab 0 depends on
            // homeStatus, and tab 2 is a store cart or a cert fragment depending on the saved
            // multi-store flag.
            if (mFragment == null) {
                switch (index) {
                    case 0:
                        mFragment = getHomeFragment();
                        break;
                    case 1:
                        mFragment = new TabCategoryFragMent();
                        if (homeStatus != null) {
                            ((TabCategoryFragMent) mFragment).storeId = homeStatus.StoreId;
                        }
                        break;
                    case 2:
                        if (Preferences.getIsOpenMultStore()) {
                            mFragment = new TabStoreCartFragMent();
                        } else {
                            mFragment = new TabCertFragMent();
                        }
                        break;
                    case 3:
                        mFragment = new TabUserCenterFragMent();
                        break;
                }
                // getHomeFragment returns the previous homeFragment for an unknown status, which
                // is null if none was built. In that case nothing is added.
                if (mFragment != null) {
                    FragmentTransaction ft = getSupportFragmentManager()
                            .beginTransaction();
                    // Every other tab's fragment is hidden in the same transaction, so only the
                    // new one is visible after commit.
                    for (int i = 0; i < 4; i++) {
                        if (i != index) {
                            BaseFragMent otherFragment = (BaseFragMent) getSupportFragmentManager()
                                    .findFragmentByTag(TAB_FRAGMENT_TAGS[i]);
                            if (otherFragment != null) {
                                ft.hide(otherFragment);
                            }
                        }
                    }
                    // The tag taken from TAB_FRAGMENT_TAGS is how this fragment is found again on later
                    // tab switches; each tab index must keep its own tag.
                    ft.add(R.id.fragments, mFragment, TAB_FRAGMENT_TAGS[index]);
                    ft.commit();
                }
            } else {
                // Reuses the fragment already under this tag. The other tabs are hidden, this one
                // is shown, and onShow is called.
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                for (int i = 0; i < 4; i++) {
                    if (i != index) {
                        BaseFragMent otherFragment = (BaseFragMent) getSupportFragmentManager()
                                .findFragmentByTag(TAB_FRAGMENT_TAGS[i]);
                        if (otherFragment != null) {
                            ft.hide(otherFragment);
                        }
                    }
                }
                // A pending manual-location refresh is passed once to a store-list or single-store
                // home fragment and then cleared. Any other fragment type leaves the flag set.
                if (refreshHomeFragment
                        && mFragment instanceof TabStoresHomeFragment) {
                    ((TabStoresHomeFragment) mFragment).location = location;
                    ((TabStoresHomeFragment) mFragment).setUpdateData(true);
                    refreshHomeFragment = false;
                } else if (refreshHomeFragment
                        && mFragment instanceof TabSingleStoreHomeFragment) {
                    ((TabSingleStoreHomeFragment) mFragment).storeId = homeStatus.StoreId;
                    ((TabSingleStoreHomeFragment) mFragment).location = location;
                    ((TabSingleStoreHomeFragment) mFragment).setUpdateData(true);
                    refreshHomeFragment = false;
                }
                ft.show(mFragment);
                ft.commit();
                mFragment.onShow();
            }
        }
    }

    /**
     * Maps Status to a home fragment. "goToStore" gives a single store with location and StoreId,
     * "storeList" a store list with location, and "platform" the platform home.
     * "noStoreToPlatform" and "nothing" give a no-store alert with the footer hidden, the latter
     * flagged isNothing. Any other value keeps the earlier homeFragment.
     */
    private BaseFragMent getHomeFragment() {
        if (homeStatus.Status.equals("goToStore")) {
            TabSingleStoreHomeFragment fragment = new TabSingleStoreHomeFragment();
            fragment.location = location;
            fragment.storeId = homeStatus.StoreId;
            homeFragment = fragment;
            findViewById(R.id.ly_footer_view).setVisibility(View.VISIBLE);
        } else if (homeStatus.Status.equals("storeList")) {
            TabStoresHomeFragment fragment = new TabStoresHomeFragment();
            fragment.location = location;
            homeFragment = fragment;
            findViewById(R.id.ly_footer_view).setVisibility(View.VISIBLE);
        } else if (homeStatus.Status.equals("platform")) {
            TabHomeFragMent fragment = new TabHomeFragMent();
            homeFragment = fragment;
            findViewById(R.id.ly_footer_view).setVisibility(View.VISIBLE);
        } else if (homeStatus.Status.equals("noStoreToPlatform")) {
            NoStoreAlertFragment fragment = new NoStoreAlertFragment();
            homeFragment = fragment;
            findViewById(R.id.ly_footer_view).setVisibility(View.GONE);
        } else if (homeStatus.Status.equals("nothing")) {
            NoStoreAlertFragment fragment = new NoStoreAlertFragment();
            fragment.isNothing = true;
            homeFragment = fragment;
            findViewById(R.id.ly_footer_view).setVisibility(View.GONE);
        }
        return homeFragment;
    }

    /**
     * One toast is reused, so a new message replaces the text instead of queueing another toast.
     * Centring is set once, when it is created.
     */
    private void showCenterToast(String string) {
        if (toast == null) {
            toast = Toast.makeText(this, string, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.setText(string);
        toast.show();
    }

    /**
     * Opens the login screen only when the stored access token is empty.
     */
    private void goLogin() {
        String token = Preferences.getAccessToken();
        if (token.isEmpty()) {
            Intent intent = new Intent(this, UserLoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 为4个Button添加事件
     */
    @Override
    public void onClick(View v) {
        // Maps the four footer button ids to tabs 0–3.
        switch (v.getId()) {
            case R.id.index_nav_btn_01:
                changeTabs(0);
                break;
            case R.id.index_nav_btn_02:
                changeTabs(1);
                break;
            case R.id.index_nav_btn_03:
                changeTabs(2);
                break;
            case R.id.index_nav_btn_04: {
                changeTabs(3);
            }
            break;
        }
    }

    /**
     * Removes session cookies and then all cookies from the WebView cookie store, then syncs so
     * the removal is written.
     */
    public void clearWebCookies() {
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * True between onResume and onPause of this activity.
     */
    public static boolean isForeground = false;

    @Override
    protected void onResume() {
        isForeground = true;
        // Re-runs tab selection on return only after a home fragment exists and no manual-location
        // refresh is pending.
        if (homeFragment != null && !refreshHomeFragment) {
            showFragments();
        }
        super.onResume();
    }

    private void showFragments() {
            // The footer is shown first. If changeTabs(0) then builds a no-store fragment,
            // getHomeFragment hides it again.
            findViewById(R.id.ly_footer_view).setVisibility(View.VISIBLE);
            // A tab asked for through preChangeTabs wins over the default first tab, and it is
            // used only once: it is cleared here whether it was used or already current.
            if (preChangeIndex >= 0 && preChangeIndex != currentTabIndex) {
                changeTabs(preChangeIndex);
            } else {
                if (currentTabIndex < 0 ) {
                    changeTabs(0);
                } else if (currentTabIndex == 0 && (refreshHomeFragment || renewFragment)) {
                    // Resetting to -1 lets changeTabs(0) pass its same-tab check. With
                    // renewFragment it rebuilds the home fragment; with refreshHomeFragment it
                    // reuses it and passes the new location.
                    currentTabIndex = -1;
                    changeTabs(0);
                }
            }
            preChangeIndex = -1;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the latest intent, not the one that started the activity.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        isForeground = false;
        // A pending home refresh is dropped when the screen leaves the foreground.
        refreshHomeFragment = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mMessageReceiver);
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Locating is retried only when the alert activity returned data. A null result leaves
        // locating stopped.
        if (requestCode == REQUEST_GET_LOCATION_ACCESS) {
            if (data != null) {
                startLocation();
            }
        }
    }


    // for receive custom msg
    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "com.evtavio.ysc.dongdongdaojia.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * True for null, "" or whitespace-only input such as "  ".
     */
    public static boolean isEmpty(String s) {
        if (null == s) {
            return true;
        }
        if (s.length() == 0) {
            return true;
        }
        if (s.trim().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds "message : <text>\n", adds an extras line only when extras are not blank, and passes
     * the text to setCostomMsg.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                if (!isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
                setCostomMsg(showMsg.toString());
            }
        }
    }

    /**
     * Binds the push client id to the signed-in user's UID, and does nothing if either is missing.
     * It runs at startup, on login changes and from msgHandler.
     */
    public void setAliasAndTag() {
        UserInfoVo user = Preferences.getMemberinfo();
        String clientid = PushManager.getInstance().getClientid(this);
        if (clientid != null && user != null) {
            PushBindRequest.saveClientIdAndToken(this, user.UID, clientid);
        }
    }

    public static final int MSG_SEND_PUSH_ALIAS_AND_TAG = 1001;
    /**
     * Codes 100 and 201 tell the two HTTP replies apart, and 200 marks the location-alert activity
     * result.
     */
    public static final int REQUEST_GET_PAGEINFO = 100;
    public static final int REQUEST_DEFAULT_DATA = 201;
    public static final int REQUEST_GET_LOCATION_ACCESS = 200;
    /**
     * Runs setAliasAndTag for MSG_SEND_PUSH_ALIAS_AND_TAG messages and ignores any other message.
     */
    private final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_PUSH_ALIAS_AND_TAG:
                    setAliasAndTag();
                    break;
            }
        }
    };

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // A high-priority filter for the single custom action. This receiver is registered at
        // runtime, so it only hears broadcasts while the activity exists.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    private void setCostomMsg(String msg) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private EventBus eventBus;
    /**
     * The badge shows a positive count and is hidden at zero or below.
     */
    public void onEvent(CertChangeEvent event) {
        if (event.getCount() > 0) {
            certCountBadgeView.setVisibility(View.VISIBLE);
            certCountBadgeView.setText("" + event.getCount());
        } else {
            certCountBadgeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The first good fix or a manual choice. Once it is set, later automatic fixes no longer
     * request the nearest store.
     */
    BDLocation location;

    /**
     * Closes the dialog from startLocation. A server, network or criteria error type shows a
     * centred toast and reopens the permission alert. Any other type sends the nearest-store
     * request, but only for the first fix.
     */
    public void onEvent(LocationUpdateEvent event) {
        closeProgressDlg();
        BDLocation bdLocation = event.getLocation();
        if (bdLocation != null) {
            if (bdLocation.getLocType() == BDLocation.TypeServerError
                    || bdLocation.getLocType() == BDLocation.TypeNetWorkException
                    || bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
                showCenterToast("定位失败,请检查您的手机:\n" +
                        "1.运营商网络或者WiFi网络是否正常开启\n" +
                        "2.是否处于飞行模式\n" +
                        "3.是否开启位置读取权限");
                Intent intent = new Intent(this, LocationFailedAlertActivity.class);
                startActivityForResult(intent, REQUEST_GET_LOCATION_ACCESS);
            } else {
                // The first fix at 116.4, 39.9 requests the nearest store and is kept. A later fix
                // at another spot is ignored here; that case is handled by
                // LocationUpdateAlertEvent.
                if (location == null) {
                    getPageInfo(bdLocation.getLongitude(), bdLocation.getLatitude());
                    location = bdLocation;
                }
            }
        }
    }
    private boolean refreshHomeFragment;

    /**
     * A manual location replaces the current one and is saved on LocationManager. Unless
     * notRefreshHomePage is set, it re-requests the nearest store and flags a home refresh. That
     * reply chain ends in showFragments, which reloads tab 0 with the new location.
     */
    public void onEvent(ManualLocationUpdateEvent event) {
        location = event.getLocation();
        if (!event.notRefreshHomePage) {
            refreshHomeFragment = true;
            getPageInfo(location.getLongitude(), location.getLatitude());
        } else {
            refreshHomeFragment = false;
        }
        LocationManager.getInstance().manualLocation = location;
    }

    /**
     * A login change rebinds push. Logging in shows the stored cart count if it is positive, and
     * logging out hides the badge.
     */
    public void onEvent(LoginStatusChangedEvent event) {
        setAliasAndTag();
        if (event.IsLogined()) {
            if (Preferences.getCertCount() > 0) {
                certCountBadgeView.setVisibility(View.VISIBLE);
                certCountBadgeView.setText("" + Preferences.getCertCount());
            }
        } else {
            certCountBadgeView.setVisibility(View.INVISIBLE);

        }
    }

    private AlertDialog locationAlertDialog;

    /**
     * The local location shadows the field. Confirming feeds it to the manual-location handler, so
     * the home page refreshes with it.
     */
    public void onEvent(LocationUpdateAlertEvent event) {
        final BDLocation location = event.getLocation();
        // Each event builds the dialog anew with its own location; one still showing gives way to it.
        if (locationAlertDialog != null) {
            locationAlertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(String.format("检测到您移动到了位置【%s】,是否切换?",
                location.getLocationDescribe()))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onEvent(new ManualLocationUpdateEvent(location));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        locationAlertDialog = builder.create();
        locationAlertDialog.show();
    }

    /**
     * Replaces the status and marks the home fragment for rebuild. If tab 0 is current,
     * showFragments resets it and rebuilds it at once.
     */
    public void onEvent(HomeStatusChangedEvent event) {
        homeStatus = event.status;
        renewFragment = true;
        showFragments();
    }
}
