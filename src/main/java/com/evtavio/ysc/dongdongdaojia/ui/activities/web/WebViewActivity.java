/*
 * Hosts one web page in either a HiWebView or, for certain pages on API 19, a HiXWalkWebView, and
 * turns the page's native requests into app actions. WebViewEvent receives those requests (login,
 * register, Alipay and WeChat payment, sharing, file upload, navigation) and answers the page by
 * building "javascript:fn(args)" strings that loadScript runs in whichever view exists.
 * Asynchronous answers rely on shared fields: strLoginReflashFun for login results in
 * onActivityResult, wxPayCallBack for WeChat results delivered through EventBus to onEvent,
 * mHandler for Alipay results coming back from a worker thread, and the upload callbacks plus
 * mCameraFilePath for file choosing. initViews must run before initData, because initData loads
 * strNavUrl into the view that initViews chose and attaches the listener to it.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.ExitApplication;
import com.evtavio.ysc.dongdongdaojia.app.HiApplication;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.PayResult;
import com.evtavio.ysc.dongdongdaojia.entities.UserInfoVo;
import com.evtavio.ysc.dongdongdaojia.events.WxPayOrderResultEvent;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.SearchProductActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.group.GroupListProductActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.more.LotteryActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductOrdersActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenu;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;
import com.evtavio.ysc.dongdongdaojia.utils.GetPathFromUri4kitkat;
import com.evtavio.ysc.dongdongdaojia.utils.HttpAndWebCookieManager;
import com.evtavio.ysc.dongdongdaojia.widgets.HiWebView;
import com.evtavio.ysc.dongdongdaojia.widgets.HiXWalkWebView;
import com.evtavio.ysc.dongdongdaojia.widgets.WhorlView;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @类 名 : WebViewActivity.java
 * @功能描述 : 封装系统内置WebView
 */

@SuppressLint("NewApi")
public class WebViewActivity extends BaseActivityWithMenu {
    /**
     * Registered in initData and unregistered in onDestroy, so onEvent only receives WeChat
     * payment results while the activity is alive.
     */
    private EventBus eventBus;
    /**
     * Request code shared by onLogin and onRegister; onActivityResult answers the page through
     * strLoginReflashFun for either one.
     */
    private static final int REQUEST_LOGIN = 1000;
    /**
     * The page address, taken from the INTENT_PARAM_URL extra in initViews; it is also checked in
     * onRegister and cantainsFileInput.
     */
    public String strNavUrl;
    private View lyLoading;
    private HiWebView webView;
    private HiXWalkWebView xWalkWebView;
    private WhorlView whorlView;
    private TextView tvTitle;
    private  ImageView imgShowMQ;
    public static final String INTENT_PARAM_TITLE = "webTitle";
    public static final String INTENT_PARAM_URL = "webUrl";
    private String strLoginReflashFun;//webview要登录回调接口
    private String strLoginReflashParam;//webview要登录回调参数

    private CookieManager cookieManager;
    private CookieSyncManager cookieSyncManager;

    /**
     * Share service configured in initData with WeChat, moments, QQ and QZone handlers; share()
     * sets content for each platform on it and then opens its panel.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    /*
     * 支付宝支付成功
     */
    public static final int SDK_PAY_FLAG = 100;
    /**
     * Name of the page function that onEvent calls once the WeChat result arrives; only the latest
     * wxPayOrder call is kept, so a second payment started before the first result overwrites it.
     */
    private String wxPayCallBack;

    /**
     * Created in a field initializer on the main thread, so handleMessage runs on the UI thread
     * and can show toasts and run scripts after payOrder's worker thread posts to it; it reads the
     * bundle keys "result" and "callback", not msg.obj.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("result");
            String callback = msg.getData().getString("callback");
            // The callback name is inserted raw, e.g. callback "payDone" with status 9000 and a
            // valid signature runs "javascript:payDone(1)", status 8000 also reports 1, and any
            // other status reports 0.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult(result);
                    Log.v("pay", result);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // A failed signature check reports 0 and the break skips the success
                        // toast.
                        if (!payResult.checkSign(resultInfo)) {
                            showToast("返回结果签名认证失败，");
                            loadScript("javascript:" + callback + "(0)");
                            break;
                        }
                        Toast.makeText(WebViewActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        loadScript("javascript:" + callback + "(1)");

                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        loadScript("javascript:" + callback + "(1)");
                        Toast.makeText(WebViewActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        loadScript("javascript:" + callback + "(0)");
                        Toast.makeText(WebViewActivity.this, "支付失败:" + payResult.getMemo(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected synchronized void showProgressDlg() {
        lyLoading.setVisibility(View.VISIBLE);
        whorlView.start();
    }

    @Override
    protected synchronized void closeProgressDlg() {
        // INVISIBLE rather than GONE keeps the overlay's layout space while hiding it; called from
        // WebViewEvent.hiddenLoading.
        lyLoading.setVisibility(View.INVISIBLE);
        whorlView.stop();
    }

    // IWXAPI 是第三方app和微信通信的openapi接口
    IWXAPI msgApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        //微信支付
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // 将该app注册到微信
        msgApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Runs a page callback in the view showing the page (crosswalk on 4.4 pages with file inputs).
     */
    private void loadScript(String script) {
        // initViews sets at most one of the two views, so at most one runs the script; if neither
        // exists the script is dropped.
        if (webView != null) {
            webView.loadUrl(script);
        } else if (xWalkWebView != null) {
            xWalkWebView.load(script, null);
        }
    }

    /**
     * Only HiWebView history is consulted, so with the crosswalk view a back press finishes the
     * activity even when that view has history.
     */
    private void goBack() {
        if ((webView != null) && webView.canGoBack()) {
            webView.goBack();

        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                goBack();// 返回前一个页面
                break;
            case R.id.imgMore:
                showMenu(v);
                break;
            // The customer-service chat needs a valid token; otherwise the login screen is started
            // with request code 200, which onActivityResult does not match, so that result reaches
            // only the superclass.
            case R.id.img_mq_service:
                if(AppUtils.IsValidAccessToken()) {
                    openCustomerService();
                } else {
                    Intent intent = new Intent(this,UserLoginActivity.class);
                    startActivityForResult(intent, 200);
                    showToast(R.string.toast_login_prompts);
                }
                break;
            // Both are checked because either may be the live view; the crosswalk reload gets mode
            // 0.
            case R.id.imgReflash:
                if (webView != null) {
                    webView.reload();
                }

                if (xWalkWebView != null) {
                    xWalkWebView.reload(0);
                }
                break;
        }
    }

    /**
     * 美洽客服
     */
    private void openCustomerService(){
        // The member's realName serves as both the displayed client name and the customized id;
        // without member info an empty client map is passed and no id is set.
        UserInfoVo data = Preferences.getMemberinfo();
        HashMap<String,String> clientInfo = new HashMap<>();
        if(data != null) {
            clientInfo.put("name", data.realName);
        }
        Intent mqIntent;
        if(data != null) {
            mqIntent = new MQIntentBuilder(this).setClientInfo(clientInfo)
                    .setCustomizedId(data.realName).build();
        } else {
            mqIntent = new MQIntentBuilder(this).setClientInfo(clientInfo).build();
        }

        startActivity(mqIntent);
    }

    @Override
    public void finish() {
        super.finish();
        if (!isMainRunning()) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
        }
    }

    /**
     * Pending upload callback for pre-Lollipop pages (set in onOpenFile); mUploadMessage5 holds
     * the Lollipop and later one (set in onOpenFile1). Each gets one onReceiveValue call and is
     * then cleared so a new chooser can open.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessage5;
    static final int FILE_SELECTED = 5001;
    /**
     * Set by createCameraIntent when the chooser is built, and read back when the camera returns
     * without an intent.
     */
    private String mCameraFilePath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN:
                    // E.g. callback "onLogin" with token "abc" runs
                    // "javascript:onLogin(0,'abc');", the token being read fresh from Preferences
                    // after login.
                    loadScript("javascript:" + strLoginReflashFun + "(0,'"
                            + Preferences.getAccessToken() + "');");
                    break;

                case FILE_SELECTED:
                    Uri result = (null == data) ? null : data.getData();
                    Uri fileResult = null;
                    // A camera capture returns no intent because it wrote to the EXTRA_OUTPUT
                    // file, so the photo is taken from mCameraFilePath; if that file is missing,
                    // result stays null and null is delivered.
                    if (result == null && data == null) {
                        File cameraFile = new File(mCameraFilePath);
                        if (cameraFile.exists()) {
                            result = Uri.fromFile(cameraFile);
                            fileResult = result;
                            // Broadcast to the media scanner that we have a new
                            // photo
                            // so it will be added into the gallery for the user.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                        }
                    } else {
                        // A gallery pick gives a content URI; it is turned into a file URI through
                        // its real path, but only the pre-Lollipop branch uses this converted
                        // value.
                        fileResult = DecodeAndRecodeURI(result);
                    }


                    // Lollipop and later receive the raw URI in a one-element array; with no
                    // pending callback the method returns without calling super.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (mUploadMessage5 != null) {
                            Uri[] uris = {result};
                            mUploadMessage5.onReceiveValue(uris);
                            mUploadMessage5 = null;
                        } else {
                            return;
                        }

                    } else {

                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(fileResult);
                            mUploadMessage = null;
                        }
                    }
                    break;
            }

        } else {
            // Cancel or failure: the login callback receives -1 and an empty token, e.g.
            // "javascript:onLogin(-1,'');", and a pending upload callback receives null.
            switch (requestCode) {
                case REQUEST_LOGIN:
                    loadScript("javascript:" + strLoginReflashFun + "(-1,'');");
                    break;
                case FILE_SELECTED:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (mUploadMessage5 != null) {
                            mUploadMessage5.onReceiveValue(null);
                            mUploadMessage5 = null;
                            return;
                        }

                    } else {
                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(null);
                            mUploadMessage = null;
                            return;
                        }
                    }
                    break;
            }
        }
        // Reached for unmatched request codes and for the matched cases that did not return early.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Case-insensitive substring test on two page names, e.g. ".../memberorderdetails?id=3"
     * matches; initViews uses it to decide which view to show.
     */
    private boolean cantainsFileInput(String url) {
        return (url.toLowerCase().contains("MemberSubmitProductReview".toLowerCase()) || url.toLowerCase().contains("MemberOrderDetails".toLowerCase()));
    }

    @Override
    protected void initViews() {
        strNavUrl = this.getIntent().getStringExtra(INTENT_PARAM_URL);
        //4.4版本使用crosswebview兼容上传的input不兼容问题。
        if (cantainsFileInput(strNavUrl) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            ViewStub stub = (ViewStub) findViewById(R.id.xwalk_viewstub);
            // The guard inflates the stub once, because a ViewStub can be inflated only one time.
            if (xWalkWebView == null) {
                View view = stub.inflate();
                view.setVisibility(View.VISIBLE);
                xWalkWebView = (HiXWalkWebView) view.findViewById(R.id.xwalk_view);
            }
        } else {
            webView = (HiWebView) findViewById(R.id.web_wvView);
            webView.setVisibility(View.VISIBLE);
        }

        imgShowMQ = (ImageView) findViewById(R.id.img_mq_service);
        // The chat button starts hidden when the feature is off; isShowMQ later only changes it
        // while the feature is on.
        if(!Preferences.isSupportMQServcie()) {
            imgShowMQ.setVisibility(View.GONE);
        }
        lyLoading = findViewById(R.id.lyLoading);
        if (lyLoading != null) {
            // whorlView stays null when the layout has no loading overlay.
            whorlView = (WhorlView) lyLoading.findViewById(R.id.whorl2);
        }

        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.imgReflash).setOnClickListener(this);
        findViewById(R.id.imgMore).setOnClickListener(this);
        imgShowMQ.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // The base initViews runs last, after every view field here has been assigned.
        super.initViews();
    }

    @Override
    protected void initData() {

        // Registration pairs with the unregister in onDestroy; WxPayOrderResultEvent posts reach
        // onEvent through it.
        eventBus = EventBus.getDefault();
        eventBus.register(this);

        /**
         * 移除腾讯微博和QQ平台
         */
        mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
        mController.getConfig().removePlatform(SHARE_MEDIA.QQ);

        // Two WeChat handlers are added, one with setToCircle(true) for moments and one for
        // friends, then QQ and QZone, so the panel opened by share() can offer them.
        UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        wxHandler.addToSocialSDK();
        // 添加QQ支持
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();

        Log.i("Tag", "url=" + strNavUrl);
        String title = getIntent().getStringExtra(INTENT_PARAM_TITLE);
        if (title != null && tvTitle != null) {
            tvTitle.setText(title);
        }
        // The login cookies are pushed into the web cookie store before the first load so the page
        // starts with the app's session; with a null or empty URL nothing loads, but the listener
        // is still attached below.
        if (strNavUrl != null && !strNavUrl.isEmpty()) {
            //设置H5Url需要登录遗留cookie
            HttpAndWebCookieManager.getInstance().initWebCookieManager((Application) getApplicationContext()).setWebCookies(strNavUrl);
            if (webView != null) {
                webView.loadUrl(strNavUrl);
            }

            else if(xWalkWebView != null) {
                xWalkWebView.load(strNavUrl,null);
            }
        }

        // One WebViewEvent instance serves whichever view exists; all page requests from that view
        // arrive through it.
        WebViewEvent webViewEvent = new WebViewEvent();
        if (webView != null) {
            webView.setOnWebViewEvent(webViewEvent);
        }

        if (xWalkWebView != null) {
            xWalkWebView.setOnWebViewEvent(webViewEvent);
        }
        super.initData();
    }

    /**
     * Returns null for null input; otherwise it resolves the document's file path through
     * GetPathFromUri4kitkat and rebuilds a file URI from it.
     */
    private Uri DecodeAndRecodeURI(Uri rawuri) {
        Uri uri = null;
        if (rawuri != null) {
            String file = getRealPathFromURI(this, rawuri);
            File newfile = new File(file);
            uri = Uri.fromFile(newfile);
        }
        return uri;
    }

    @SuppressLint("NewApi")
    public String getRealPathFromURI(Activity act, Uri contentUri) {
        return GetPathFromUri4kitkat.getPath(act, contentUri);
    }

    /*
     * Camera support
     */
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }

    /**
     * 选择图标选项
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "选择图片");
        return chooser;
    }

    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * Maps WeChat return codes to page values: 0 gives 1, -2 gives -1 and -1 gives 0; any other
     * code shows nothing and the page gets no answer.
     */
    public void onEvent(WxPayOrderResultEvent event) {
        int iret = event.GetRetCode();
        switch (iret) {
            case 0:
                //支付成功
                loadScript("javascript:" + wxPayCallBack + "(1)");
                showToast("支付成功");
                break;
            case -2:
                //用户取消支付
                loadScript("javascript:" + wxPayCallBack + "(-1)");
                showToast("取消支付");
                break;
            case -1:
                //支付失败
                loadScript("javascript:" + wxPayCallBack + "(0)");

                String strErrMsg = event.GetMessage();
                showToast("支付失败:" + strErrMsg);
                break;
            default:
                break;
        }
    }

    /**
     * Listener the web views call when the page asks for native actions; each method either opens
     * a screen or stores a callback name that a later result uses.
     */
    class WebViewEvent implements HiWebView.OnWebViewEvent {

        @Override
        public void onSetTitle(String title) {
            setTitle(title);
            if (tvTitle != null) {
                tvTitle.setText(title);
            }
        }

        @Override
        public void onScan(String calBack) {
        }

        @Override
        public void onOpenPage(String Url) {
            Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
            intent.putExtra(WebViewActivity.INTENT_PARAM_URL, Url);
            startActivity(intent);
        }

        @Override
        public void onLogin(String callBack, String params) {
            strLoginReflashFun = callBack;
            strLoginReflashParam = params;
            Intent intent = new Intent(WebViewActivity.this, UserLoginActivity.class);
            startActivityForResult(intent, REQUEST_LOGIN);
        }

        @Override
        public void onRegister(String callBack, String params) {
            strLoginReflashFun = callBack;
            strLoginReflashParam = params;
            Intent intent = new Intent(WebViewActivity.this, UserLoginActivity.class);
            intent.putExtra("open_type", 1);
            if (strNavUrl.toLowerCase().contains("RegisteredCoupons".toLowerCase())) {
                intent.putExtra("from_registered_coupons", true);
            }
            startActivityForResult(intent, REQUEST_LOGIN);
        }

        @Override
        public void onCameraCall(String flag, String postUrl) {
        }

        @Override
        public void showLoading() {
            showProgressDlg();
        }

        @Override
        public void hiddenLoading() {
            closeProgressDlg();
        }

        @Override
        public void updateState(String params) {
            //解析
            try {
                UserInfoVo user = DataParser.getUserInfo(params);
                Preferences.setMemberinfo(user);
                Preferences.setAccessToken(user.SessionToken);
                // 登录成功
                showToast(R.string.login_success);
            } catch (HiDataException e1) {
                showToast(e1.Message);
            } catch (Exception e) {
                showToast(e.getMessage());
            }
        }

        @Override
        public void clearLogin() {
            Preferences.setAccessToken(AppUtils.DEFAULT_ACCESS_TOKEN);
            Preferences.setMemberinfo(null);
        }

        @Override
        public void payOrder(String orderInfoString, final String callbackFun) {
            try {

                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(WebViewActivity.this);
                        String result = alipay.pay(orderInfoString);

                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;

                        Bundle data = new Bundle();
                        data.putString("callback", callbackFun);
                        data.putString("result", result);
                        msg.setData(data);

                        mHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(WebViewActivity.this, R.string.alipay_pay_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void wxPayOrder(String orderInfoString, final String callbackFun) {
            wxPayCallBack = callbackFun;
            //微信支付
            try {
                String jsonContent = URLDecoder.decode(orderInfoString, "UTF-8");
                JSONTokener parser = new JSONTokener(jsonContent);
                // A top-level value that is not an object throws ClassCastException, caught by the
                // last handler; all parse failures are only printed and the page gets no callback.
                JSONObject json = (JSONObject) parser.nextValue();

                String partnerId= json.optString("partnerId");  // 财付通商户号
                String prepayId= json.optString("prepayId");  // 预支付订单号
                String nonceStr= json.optString("nonceStr");  // 随机串，防重发
                String timeStamp= json.optString("timeStamp");  // 时间戳，防重发
                String sign= json.optString("sign");  // 商家根据财付通文档填写的数据和签名

                //签名和prepay尽量使用服务器生成的
                if(!partnerId.isEmpty() && !prepayId.isEmpty()
                        && !nonceStr.isEmpty() && !timeStamp.isEmpty()
                        && !sign.isEmpty()) {
                    if (!msgApi.isWXAppInstalled()) {
                        showToast("没有安装微信");
                        loadScript("javascript:" + wxPayCallBack + "(0)");
                    } else if (!msgApi.isWXAppSupportAPI()) {
                        showToast("当前微信版本不支持支付功能");
                        loadScript("javascript:" + wxPayCallBack + "(0)");
                    } else {

                        PayReq req = new PayReq();
                        req.appId = "YOUR_WX_APP_ID";
                        req.partnerId = partnerId;
                        req.prepayId = prepayId;
                        req.nonceStr = nonceStr;
                        req.timeStamp = timeStamp;
                        req.packageValue = "Sign=WXPay";
                        req.sign = sign;
                        Toast.makeText(WebViewActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();

                        // The send result is only logged; when it is false the page gets no
                        // answer.
                        boolean bz = msgApi.sendReq(req);
                        if (bz) {
                            Log.v("t", "OK");
                        }
                    }
                }else {
                    showToast("参数不全");
                    loadScript("javascript:" + wxPayCallBack + "(0)");
                }
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void goHome(int page) {
            // Only pages 0 to 3 are passed on; any other number is ignored.
            if (page >= 0 && page <= 3) {
                ((HiApplication) getApplication()).goHome(page);
            }
        }

        @Override
        public void share(String content) {
            String jsonContent;
            try {
                jsonContent = URLDecoder.decode(content, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                Toast.makeText(mContext,e1.getMessage(),Toast.LENGTH_LONG).show();
                e1.printStackTrace();
                return;
            }
            JSONTokener parser = new JSONTokener(jsonContent);
            String shareTitle;
            String shareContent;
            String shareUrl;
            UMImage shareImage = null;
            try {
                // A top-level value that is not an object throws ClassCastException here, which
                // this catch does not handle.
                JSONObject json = (JSONObject) parser.nextValue();

                shareTitle = json.optString("title");  // 标题
                shareContent= json.optString("content");  // 分享内容
                shareUrl= json.optString("url");  // URL
                String imageUrl = json.optString("image");  // 图片
                if(!imageUrl.isEmpty()){
                    shareImage = new  UMImage(WebViewActivity.this,imageUrl);
                }
            } catch (JSONException e) {
                Toast.makeText(mContext,e.getMessage(),Toast.LENGTH_LONG).show();
                e.printStackTrace();
                return;
            }

            if(shareTitle.length() <=0)
                shareTitle = getString(R.string.code_about_share_title);
            if(shareContent.length() <=0)
                shareContent = getString(R.string.code_about_share_content);

            //微信好友
            WeiXinShareContent weiXinShareContent =new WeiXinShareContent();
            weiXinShareContent.setTitle(shareTitle);
            weiXinShareContent.setShareContent(shareContent);

            if (shareImage != null) {
                weiXinShareContent.setShareImage(shareImage);
            }
            weiXinShareContent.setTargetUrl(shareUrl);
            WebViewActivity.this.mController.setShareMedia(weiXinShareContent);

            //微信朋友圈
            CircleShareContent circleMedia = new CircleShareContent();
            circleMedia.setTitle(shareTitle);
            circleMedia.setShareContent(shareContent);

            if (shareImage != null) {
                circleMedia.setShareImage(shareImage);
            }
            circleMedia.setTargetUrl(shareUrl);
            WebViewActivity.this.mController.setShareMedia(circleMedia);
//设置QQ分享内容
            QQShareContent qqShareContent = new QQShareContent();
            qqShareContent.setTitle(shareTitle);
            qqShareContent.setShareContent(shareContent);

            if (shareImage != null) {
                qqShareContent.setShareImage(shareImage);
            }
            qqShareContent.setTargetUrl(shareUrl);
            WebViewActivity.this.mController.setShareMedia(qqShareContent);

            QZoneShareContent qzone = new QZoneShareContent();
            qzone.setTitle(shareTitle);
            qzone.setShareContent(shareContent);

            if (shareImage != null) {
                qzone.setShareImage(shareImage);
            }

            qzone.setTargetUrl(shareUrl);
            WebViewActivity.this.mController.setShareMedia(qzone);

            // 设置新浪微博
            SinaShareContent sinaShareContent = new SinaShareContent();
            sinaShareContent.setTitle(shareTitle);
            sinaShareContent.setShareContent(shareContent + shareUrl);
            if (shareImage != null) {
                sinaShareContent.setShareImage(shareImage);
            }
            sinaShareContent.setTargetUrl(shareUrl);
            WebViewActivity.this.mController.setShareMedia(sinaShareContent);

            WebViewActivity.this.mController.openShare(WebViewActivity.this, false);
        }

        @Override
        public void onOpenFile(ValueCallback<Uri> uploadFile) {
            if (mUploadMessage == null) {

                mUploadMessage = uploadFile;
                Log.i("Tag", mUploadMessage.toString());
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");

                Intent chooser = createChooserIntent(createCameraIntent());

                chooser.putExtra(Intent.EXTRA_INTENT, i);
                startActivityForResult(chooser, FILE_SELECTED);
            }
        }

        @Override
        public void onOpenFile1(ValueCallback<Uri[]> uploadFile, WebChromeClient.FileChooserParams fileChooserParams) {
            if (mUploadMessage5 != null) {
                mUploadMessage5.onReceiveValue(null);
                mUploadMessage5 = null;
            }

            mUploadMessage5 = uploadFile;
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, FILE_SELECTED);
            } catch (ActivityNotFoundException e) {
                mUploadMessage5 = null;
            }
        }

        @Override
        public void onFindProductByCoupon(String couponId) {
            Intent intent = new Intent(WebViewActivity.this, SearchProductActivity.class);
            intent.putExtra("coupon_id", couponId);
            startActivity(intent);
        }

        @Override
        public void isShowMQ(String url) {
            if(Preferences.isSupportMQServcie()) {
                if (url.contains("GroupBuyProductDetails")
                        || url.contains("CountDownProductsDetails")) {
                    imgShowMQ.setVisibility(View.VISIBLE);
                } else {
                    imgShowMQ.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void closeMQ() {
            imgShowMQ.setVisibility(View.GONE);
        }

        /**
         * 拼团
         */
        @Override
        public void goFightGroupList()
        {
            Intent intent = new Intent(WebViewActivity.this, GroupListProductActivity.class);
            intent.putExtra("title","拼团");
            startActivity(intent);
        }

        @Override
        public void goProductList(){
            Intent intent = new Intent(WebViewActivity.this,SearchProductActivity.class);
            startActivity(intent);
        }

        @Override
        public void goShake(){
            // Without a valid token only the login prompt toast appears; the page is not told.
            if(!AppUtils.IsValidAccessToken()) {
                showToast(R.string.toast_login_prompts);
            } else {
                Intent intent = new Intent(WebViewActivity.this, LotteryActivity.class);
                intent.putExtra("points", "0");
                startActivity(intent);
            }
        }

        @Override
        public void goOrderList(){
            // Opens the orders list with status "0" and then calls ExitApplication.exitWeb();
            // without a valid token only the prompt is shown.
            if(AppUtils.IsValidAccessToken()) {
                Intent intent = new Intent(WebViewActivity.this, ProductOrdersActivity.class);
                intent.putExtra(ProductOrdersActivity.INTENT_PARAM_STATUS,"0");
                startActivity(intent);
                ExitApplication.getInstance().exitWeb();
            } else {
                showToast(R.string.toast_login_prompts);
            }

        }
    }

    ;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
