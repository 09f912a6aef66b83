/*
 * Builds the shop's home tab: it shows a loading spinner, fetches the home data and lists home
 * topics above a two-column grid of products. onCreate creates the HttpUtil listener, and
 * onCreateView assigns the views that listener touches before it calls getData, so the listener's
 * responses find lvData, listAdapter and imgMQ in place. A REQUEST_HOME_DATA response stores
 * feature flags in Preferences, refills datas and passes the topic path to getHomeTopicsData.
 * getHomeTopicsData either parses the cached topic file or starts a REQUEST_HOME_TOPIC request,
 * and that handler rewrites the cache and records the version. ListViewAdapter reads the shared
 * topics and datas lists: the first rows are topics, and each later row holds two products.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.adapter.NavigateGridAdapter;
import com.evtavio.ysc.dongdongdaojia.adapter.ViewPagerAdapter;
import com.evtavio.ysc.dongdongdaojia.app.HiApplication;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.AppHomeTopic;
import com.evtavio.ysc.dongdongdaojia.entities.ProductVo;
import com.evtavio.ysc.dongdongdaojia.entities.RegisterOptVo;
import com.evtavio.ysc.dongdongdaojia.entities.SignInVo;
import com.evtavio.ysc.dongdongdaojia.entities.UserInfoVo;
import com.evtavio.ysc.dongdongdaojia.events.LoginStatusChangedEvent;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.OnAddToCartButtonClickListener;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductDetailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.SearchHistoryActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.qrcode.CaptureActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.OnWebClickListener;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseFragMent;
import com.evtavio.ysc.dongdongdaojia.utils.AnalyticalRequest;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;
import com.evtavio.ysc.dongdongdaojia.utils.HttpUtil;
import com.evtavio.ysc.dongdongdaojia.utils.ViewUtil;
import com.evtavio.ysc.dongdongdaojia.widgets.MyGridView;
import com.evtavio.ysc.dongdongdaojia.widgets.MyListView;
import com.evtavio.ysc.dongdongdaojia.widgets.MyViewPager;
import com.evtavio.ysc.dongdongdaojia.widgets.TopicImageView;
import com.evtavio.ysc.dongdongdaojia.widgets.WhorlView;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 主页
 * */
@SuppressLint("NewApi")
public class TabHomeFragMent extends BaseFragMent {
    // 请求码
    public static final int REQUEST_HOME_AD = 100;
    /**
     * Each request code goes to http.get as its second argument and comes back as RequestCode in
     * the listener, where the switch in OnSuccess picks the branch that parses the response.
     */
    public static final int REQUEST_HOME_DATA = 101;        //首页数据
    public static final int REQUEST_SIGN_IN = 102;          //签到
    public static final int REQUEST_HOME_TOPIC = 103;       //取首页主题（缓存到文件）
    /**
     * onActivityResult reacts only to this code, which the red packet bar uses to start login; the
     * login started from the customer service icon uses 200 and does not trigger that navigation.
     */
    private static final int REQUEST_LOGIN = 1000;
    /**
     * Found in onCreateView; whorlView is looked up only when this layout is present.
     */
    private View lyLoading;         //加载动画视图
    private WhorlView whorlView;    //旋涡动画控件对象

    /**
     * A file in the app cache dir; the REQUEST_HOME_TOPIC branch writes it and getHomeTopicsData
     * reads it when the stored version matches.
     */
    private String topicJsonFilePath;                   //主题数据缓存文件的路径
    /**
     * Set by pull-to-refresh after it calls getData, and cleared by each of the three listener
     * callbacks, so a second pull while a request is still pending does nothing.
     */
    private boolean isLoading = false;                  //是否正在加载数据
    private MyListView lvData;                          //主页列表对象
    private ListViewAdapter listAdapter;                //主页列表适配器
    /**
     * Refilled in place by REQUEST_HOME_DATA; the adapter pairs its entries two per row after the
     * topic rows.
     */
    private List<ProductVo> datas;                      //首页商品列表
    /**
     * Holds only the types that addKnownTopics accepts; the adapter shows one row per entry before
     * the product rows.
     */
    private List<AppHomeTopic> topics;                  //首页专题
    private HttpUtil http;                              //Http请求
    private ImageLoader imgageLoader;                   //图片异步加载器
    private ImageView imgMQ;                            //美洽在线客服图标
    private EventBus eventBus = EventBus.getDefault();  //事件总线
    /**
     * Taken from the latest home data response; getHomeTopicsData compares it with
     * Preferences.getHomeTopicVersion(), and it is saved there only after a new topic file has
     * been written.
     */
    private String homeTopicVersion;                    //首页数据版本号
    /**
     * Text joined from the cache file's lines; readLine drops the line breaks, which the JSON
     * parse does not need.
     */
    private String homeTopicJson;                       //缓存的首页主题数据
    /**
     * Width in pixels, read once in onCreate and used by ListViewAdapter to size product images.
     */
    private int screenWidth;
    private TextView redpacketTextView;                 //红包显示Label
    /**
     * Parsed from the home data and formatted with two decimals into the red packet label.
     */
    private double appPromoteCouponsAmount;             //APP推荐红包数额
    /**
     * onResume posts message 1 here with a 2000 ms delay and onStop removes it.
     */
    private Handler mHandler = new Handler();

    /**
     * Needs onCreateView to have run, because lyLoading and whorlView are assigned there.
     */
    @Override
    protected synchronized void showProgressDlg() {
        lyLoading.setVisibility(View.VISIBLE);
        whorlView.start();
    }

    /**
     * Stops the animation before hiding; INVISIBLE hides the layout but keeps its space.
     */
    @Override
    protected synchronized void closeProgressDlg() {
        whorlView.stop();
        lyLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets up state that the view code relies on: the event bus registration, the web click
     * listener, the screen width, empty lists, and the HttpUtil with its result listener. It runs
     * before onCreateView, so getData's responses always find a listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering lets onEvent receive login changes, and onDestroy undoes it. The web click
        // listener made just below must exist before onCreateView builds the adapters that receive
        // it, because the field starts out null.
        eventBus.register(this);
        //事件处理
        onWebClickListener = new OnWebClickListener(getActivity());
        screenWidth = AppUtils.getScreenWidth(getActivity()).x;

        // Made empty here so getCount can read their sizes before the first response arrives.
        topics = new ArrayList<AppHomeTopic>();
        datas = new ArrayList<ProductVo>();
        imgageLoader = ImageLoader.getInstance();
        // The one cache path shared by the writer in OnSuccess and the reader in
        // getHomeTopicsData.
        topicJsonFilePath = getActivity().getCacheDir().getPath() + "/default.json";
        // The application context is passed to HttpUtil; the callbacks below still reach fragment
        // fields such as lvData and listAdapter.
        http = new HttpUtil(getActivity().getApplicationContext(), new HttpUtil.HttpEventListener() {

            // Clears the loading flag, closes the pull-to-refresh header and hides the spinner.
            // The same three steps end OnSuccess and OnError, so the list is never left
            // refreshing.
            @Override
            public void OnTimeOut(int RequestCode) {
                isLoading = false;
                lvData.onRefreshComplete();
                closeProgressDlg();
            }

            // Parses each response by its request code. A HiDataException shows its own message
            // and any other exception shows a generic parse error. Neither catch rethrows, so the
            // cleanup after the try runs every time.
            @Override
            public void OnSuccess(int RequestCode, String content) {
                try {
                    switch (RequestCode) {
                        case REQUEST_HOME_DATA:
                            // These flags go into Preferences so other code can read them;
                            // onCreateView, for one, checks the service flag before this response
                            // arrives. The coupon flag and appPromoteCouponsAmount are both set
                            // before showOrHideRedpacketTV runs, because it reads both.
                            Preferences.setAppCategoryTemplateStatus(DataParser.AppCategoryTemplateStatus(content));
                            //是否有开启客服服务
                            Preferences.setIsSupportMqService(DataParser.isSupportMQService(content));
                            //是否允许供应商竞价
                            Preferences.setIsOpenSupplier(DataParser.IsOpenSupplier(content));
                            //是否允许供应商销售APP红包
                            Preferences.setIsOpenAppPromoteCoupons(DataParser.IsOpenAppPromoteCoupons(content));
                            //供应商销售APP红包价值
                            appPromoteCouponsAmount = DataParser.AppPromoteCouponsAmount(content);
                            //显示或隐藏红包视图
                            showOrHideRedpacketTV();
                            //是否显示美洽客服
                            if (!DataParser.isSupportMQService(content)) {
                                // The icon's visibility follows this response, which replaces the
                                // value onCreateView took from Preferences.
                                imgMQ.setVisibility(View.GONE);
                            } else {
                                imgMQ.setVisibility(View.VISIBLE);
                            }
                            //获得首页商品列表
                            if (datas != null) {
                                datas.clear();
                            }
                            // The list is cleared and refilled rather than replaced, so the
                            // adapter keeps reading the same object. homeTopicVersion is set next,
                            // before getHomeTopicsData compares it with the stored version.
                            datas.addAll(DataParser.getHomeItems(content));
                            //得到首页数据版本号
                            homeTopicVersion = DataParser.getHomeTopicVersion(content);
                            //取首页主题数据
                            getHomeTopicsData(DataParser.getHomeTopicPath(content));
                            //刷新UI
                            listAdapter.notifyDataSetChanged();
                            //解析注册开关信息
                            RegisterOptVo regopt = DataParser.getRegisterOpt(content);
                            // Registration options parsed from the same response are copied into
                            // Preferences one field at a time.
                            Preferences.setIsSuportPhoneRegister(regopt.IsSuportPhoneRegister);
                            Preferences.setIsSuportEmailRegister(regopt.IsSuportEmailRegister);
                            Preferences.setIsValidEmail(regopt.IsValidEmail);
                            Preferences.setRegisterExtendInfo(regopt.RegisterExtendInfo);
                            break;
                        case REQUEST_SIGN_IN:
                            // The parsed sign-in result becomes a toast in showRet; the raw
                            // content is also logged.
                            SignInVo ret = DataParser.getHomeSignIn(content);
                            showRet(ret);
                            Log.v("home", content);
                            break;
                        case REQUEST_HOME_TOPIC:
                            //写文件缓存
                            FileWriter w = null;
                            // Replaces the cached topic file with the new response before saving
                            // the version. If writing throws, control jumps to the catch and the
                            // stored version stays old, so the next load downloads the topics
                            // again instead of trusting the file.
                            File f = new File(topicJsonFilePath);
                            if (f.exists()) {
                                f.delete();
                            }
                            w = new FileWriter(f);
                            BufferedWriter bw = new BufferedWriter(w);
                            bw.write(content);
                            bw.close();
                            w.close();
                            //文件已是新版本，才记下版本号
                            Preferences.setHomeTopicVersion(homeTopicVersion);
                            // Cleared first so that a refresh replaces the topic rows and does not
                            // add them a second time.
                            if (topics.size() > 0) {
                                topics.clear();
                            }
                            // Only the displayable types go in; the adapter relies on that to tell
                            // topic rows from product rows.
                            addKnownTopics(DataParser.getAppHomeTopic(content));
                            //刷新UI
                            listAdapter.notifyDataSetChanged();
                            Log.i("topic", "OnSuccess: ");
                            break;
                    }
                } catch (HiDataException ex) {
                    // HiDataException carries a message meant for the user, which is shown as it
                    // is.
                    Toast.makeText(getActivity(), ex.Message, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    // Any other failure, including a file write error, shows one generic parse
                    // error string and prints the stack trace.
                    Toast.makeText(getActivity(), R.string.data_parser_error, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

                // Runs after both the success path and the caught failures, so the spinner and
                // refresh header close either way.
                isLoading = false;
                lvData.onRefreshComplete();
                closeProgressDlg();
            }

            // Shows the error text supplied by HttpUtil and then resets the same loading state as
            // the other callbacks.
            @Override
            public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
                Toast.makeText(mContext, ErrorMsg, Toast.LENGTH_LONG).show();
                isLoading = false;
                lvData.onRefreshComplete();
                closeProgressDlg();
            }
        });
        super.onCreate(savedInstanceState);
    }

    /**
     * 显示或隐藏红包视图
     */
    private void showOrHideRedpacketTV() {
        // The bar is shown only when coupons are enabled and there is no valid access token;
        // otherwise its parent container is hidden. onEvent calls this again after a login so the
        // bar disappears.
        if (Preferences.getIsOpenAppPromoteCoupons() && !AppUtils.IsValidAccessToken()) { //已登录用户隐藏
            // 未登录情况下，显示红包;
            String start = "首次登录APP即可享";
            String end = "元红包";
            // For example, an amount of 5 becomes "5.00" and the label reads 首次登录APP即可享5.00元红包.
            String money = String.format("%.2f", appPromoteCouponsAmount);
            String str = String.format("%s%s%s", start, money, end);
            SpannableStringBuilder builder = new SpannableStringBuilder(str);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.orange));

            // indexOf finds the amount because the prefix holds no digits: with the 10-character
            // prefix above, the orange span covers characters 10 to 14, exactly "5.00".
            builder.setSpan(colorSpan, str.indexOf(money), str.indexOf(money) + money.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            ((View) redpacketTextView.getParent()).setVisibility(View.VISIBLE);
            // The parent is made visible first, because the else branch may have hidden it on an
            // earlier call.
            redpacketTextView.setText(builder, TextView.BufferType.SPANNABLE);
        } else {
            ((View) redpacketTextView.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Wires the search, sign-in and scan buttons, the customer service icon, the list and the red
     * packet bar. Only then does it show the spinner and call getData, so each view the HTTP
     * listener touches already exists when a response arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_home, container, false);
        // 搜索图标
        v.findViewById(R.id.searchButtonView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchHistoryActivity.class);
                startActivity(intent);
            }
        });
        // 签到图标
        v.findViewById(R.id.signButtonView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        //扫描二维码
        v.findViewById(R.id.scanButtonView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开扫描活动
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivity(intent);
            }
        });
        //美洽在线客服
        imgMQ = (ImageView) v.findViewById(R.id.img_mq_service);
        //不支持客服时隐藏图标
        if (!Preferences.isSupportMQServcie()) {
            // Uses the flag stored by an earlier home data response; OnSuccess sets the visibility
            // again from fresh data.
            imgMQ.setVisibility(View.GONE);
        }
        imgMQ.setOnClickListener(new View.OnClickListener() {
            /**
             * 打开美洽客户服务
             * 需要检测是否登录，如果没有登录
             * 提示登录，转跳到登录界面
             * 如果登录了，直接打开美洽
             */
            @Override
            public void onClick(View view) {
                // The service opens only with a valid token; otherwise login starts with code 200,
                // which onActivityResult ignores, so the user stays on this tab afterwards.
                if (AppUtils.IsValidAccessToken()) {
                    openCustomerService();
                } else {
                    // 转跳到登录界面
                    Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                    startActivityForResult(intent, 200);
                    showToast(R.string.toast_login_prompts);
                }
            }
        });

        lyLoading = v.findViewById(R.id.lyLoading);
        // Without the loading layout, whorlView stays null.
        if (lyLoading != null) {
            whorlView = (WhorlView) lyLoading.findViewById(R.id.whorl2);
        }
        // The adapter's constructor reads screenWidth and the activity's inflater, both ready by
        // now.
        listAdapter = new ListViewAdapter();
        lvData = (MyListView) v.findViewById(R.id.lvData);
        lvData.setAdapter(listAdapter);

        //下拉刷新
        lvData.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The guard skips a pull while a request is pending; isLoading is cleared by
                // whichever listener callback ends that request.
                if (!isLoading) {
                    //重新请求数据
                    getData();
                    isLoading = true;
                }
            }
        });
        //设置列表事件
        lvData.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // MyListView keeps the first visible position it is given here on every scroll
                // event.
                lvData.setFirstItemIndex(firstVisibleItem);
            }
        });

        // Found before the listeners below, which act on its parent container.
        redpacketTextView = (TextView) v.findViewById(R.id.redpacketTextView);
        ((View) redpacketTextView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 转跳到登录界面
                Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                // onActivityResult sees REQUEST_LOGIN and switches the app to home tab 3, whatever
                // the result code.
                startActivityForResult(intent, REQUEST_LOGIN);
            }
        });
        // Inside onClick, v is the clicked close button, so the view hidden is the button's own
        // parent, not the fragment root.
        v.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((View) v.getParent()).setVisibility(View.GONE);
            }
        });

        // The spinner shown here is hidden by whichever callback ends the first request.
        showProgressDlg();
        //开始请求数据
        getData();
        return v;
    }

    /**
     * 打开客户服务
     */
    private void openCustomerService() {
        // Member info comes from Preferences; when it is null the client info map stays empty and
        // the customized id is null.
        UserInfoVo data = Preferences.getMemberinfo();
        HashMap<String, String> clientInfo = new HashMap<String, String>();
        if (data != null) {
            clientInfo.put("name", data.realName);
        }
        // The member's real name serves both as the "name" client field and as the customized id.
        Intent intent = new MQIntentBuilder(getActivity()).setClientInfo(clientInfo).setCustomizedId(data != null ? data.realName : null).build();
        startActivity(intent);
    }

    /**
     * 开始请求数据
     */
    private void getData() {
        // 封装请求参数
        app.getAppConfig();
        // Only one request is started, with REQUEST_HOME_DATA; the topic request follows from its
        // success handler.
        String url = new StringBuilder().
                append("http://www.shop.example/").
                append("/AppShop/AppShopHandler.ashx?action=getDefaultData").toString();// 得到首页主数据
        http.get(url, REQUEST_HOME_DATA, -1);
    }

    /**
     * Decides where topics come from. Example: the file exists, the stored version is "3" and
     * homeTopicVersion is "3", so the file is read and parsed at once; any other case downloads
     * topicUrlPath. A parse error is thrown up to OnSuccess's catch.
     */
    private void getHomeTopicsData(String topicUrlPath) throws Exception {
        File topicJsonFile = new File(topicJsonFilePath);
        // In the remote branch the topics arrive later as REQUEST_HOME_TOPIC, and that handler
        // clears, fills and refreshes the list. In the cache branch the caller's
        // notifyDataSetChanged shows the result.
        if (topicJsonFile.exists() && Preferences.getHomeTopicVersion().equals(homeTopicVersion)) {
            StringBuffer sb = new StringBuffer();
            try {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(topicJsonFile));
                BufferedReader br = new BufferedReader(isr);
                String readString = null;
                // Lines are appended with no separator, so a line break in the file is simply
                // dropped.
                while ((readString = br.readLine()) != null) {
                    sb.append(readString);
                }
                homeTopicJson = sb.toString();
                br.close();
                isr.close();
            } catch (FileNotFoundException e) {
                // A read failure is only printed, so homeTopicJson keeps its earlier value and
                // that value is what gets parsed below.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Cleared before filling so a refresh does not duplicate topic rows.
            if (topics.size() > 0) {
                topics.clear();
            }
            //解析返回数据
            addKnownTopics(DataParser.getAppHomeTopic(homeTopicJson));
        } else {
            //请求远程文件
            http.get(topicUrlPath, REQUEST_HOME_TOPIC, -1);
        }
    }

    /**
     * 只加入列表能显示的主题类型（8导航、9广告、20-24主题），其他类型的行会被当作商品行
     */
    private void addKnownTopics(List<AppHomeTopic> list) {
        // Keeps types 8, 9 and 20 to 24, so an input of types [8, 15, 21] adds 8 and 21. The
        // filter matters because a topic position treated as a product row would compute index =
        // position - topics.size() as a negative number, and datas.get would fail.
        for (AppHomeTopic topic : list) {
            if (topic.type == 8 || topic.type == 9 || (topic.type >= 20 && topic.type <= 24)) {
                topics.add(topic);
            }
        }
    }

    /**
     * 显示签到结果
     *
     * @param ret
     */
    private void showRet(SignInVo ret) {
        // Status 0 is failure, 1 is success and shows the points only when they are above zero, 2
        // means already signed in, and any other status keeps the default message.
        String msg = "未知错误";
        switch (ret.Status) {
            case 0:
                msg = "签到失败！";
                break;
            case 1:
                if (ret.Points > 0) {
                    msg = "签到成功！ +" + ret.Points + "分";
                } else {
                    msg = "签到成功！";
                }
                break;
            case 2:
                msg = "你已签到！";
                break;
        }
        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        // The toast sits at the top-start corner, 60 dp down, converted to pixels for this screen.
        toast.setGravity(Gravity.START | Gravity.TOP, 0, ViewUtil.dpToPx(mContext, 60));
        toast.show();
    }

    /**
     * 请求签到
     */
    private void signIn() {
        // Builds the sign-in URL and sends it with REQUEST_SIGN_IN; the result reaches showRet
        // through OnSuccess.
        app.getAppConfig();
        String url = new StringBuilder().
                append("https://www.shop.example/").
                append("/AppShop/AppShopHandler.ashx?action=signIn&SessionId=").
                toString();
        // The access token is appended as the SessionId query value.
        url += Preferences.getAccessToken();
        http.get(url, REQUEST_SIGN_IN, -1);
    }

    @Override
    public void onResume() {
        // The message goes to mHandler after 2000 ms, unless onStop removes it before then.
        mHandler.sendEmptyMessageDelayed(1, 2000);
        super.onResume();
        // A home page analytics request is posted on every resume, after the base class runs.
        AnalyticalRequest.postHomePageAnalyticalRequest(getContext());
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreate so the bus stops delivering events to this
        // fragment.
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        //移除延时事件
        mHandler.removeMessages(1);
        // The delayed message is removed first, so it cannot arrive after the fragment has
        // stopped.
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the red packet login path uses this code; goHome(3) runs for any result code.
        if (requestCode == REQUEST_LOGIN) {
            // 转跳到会员中心
            ((HiApplication) getActivity().getApplication()).goHome(3);
        }
    }

    /**
     * 监听用户登录状态
     * 接收登录状态改变事件
     */
    public void onEvent(LoginStatusChangedEvent event) {
        // The event bus calls this by its onEvent name. Only a login changes anything here: the
        // bar is rechecked and hides once a valid token exists.
        if (event.IsLogined()) {
            //登录成功后隐藏红包
            showOrHideRedpacketTV();
        }
    }

    /**
     * getView sets each product box's tag to the product Id, and a missing or empty tag means no
     * detail screen opens.
     */
    private View.OnClickListener onProductClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String strId = null;
            if (view.getTag() != null) {
                strId = view.getTag().toString();
            }
            if (strId != null && !strId.isEmpty()) {
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                intent.putExtra(ProductDetailActivity.INTENT_PARAM_ID, strId);
                startActivity(intent);
            }
        }
    };
    /**
     * Stays null until onCreate assigns it; the ad and navigation adapters receive it when their
     * rows are first created.
     */
    private View.OnClickListener onWebClickListener = null;

    public View.OnClickListener getOnWebClickListener() {
        return onWebClickListener;
    }

    /**
     * 适配器
     */
    class ListViewAdapter extends BaseAdapter {
        /**
         * Rows 0 to topics.size()-1 show topics, and each later row shows up to two products. The
         * eight type values 0 to 7 must stay below getViewTypeCount.
         */
        private static final int TYPE_ADV = 0;
        private static final int TYPE_TOPIC1 = 1;
        private static final int TYPE_TOPIC2 = 2;
        private static final int TYPE_TOPIC3 = 3;
        private static final int TYPE_TOPIC4 = 4;
        private static final int TYPE_TOPIC5 = 5;
        private static final int TYPE_BOTTOM = 6;
        private static final int TYPE_NAV = 7;

        private LayoutInflater inflater;                                        //布局填充器
        /**
         * Width in pixels of each product image in the two-column grid.
         */
        private int imageWidth;
        private LinearLayout.LayoutParams productLayoutParams;                   //商品视图布局（固定图像的宽度）

        public ListViewAdapter() {
            inflater = getActivity().getLayoutInflater();
            // Three 15 dp gaps are removed and the rest is split in two: on a 1080 px screen where
            // dpToPx gives 135, each image is (1080-135)/2 = 472 px square.
            imageWidth = (screenWidth - ViewUtil.dpToPx(mContext, 15 * 3)) / 2;
            // The same params object is set on every product image, which makes all of them the
            // same size.
            productLayoutParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
            // 水平居中
            productLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        }

        /**
         * With 3 topics and 5 products this gives 3 + 2 + 1 = 6 rows; the last row holds the fifth
         * product alone.
         */
        @Override
        public int getCount() {
            // 如果是奇数(odd)需要加个空白占位子
            return topics.size() + (datas.size() / 2) + (datas.size() % 2);
        }

        @Override
        public int getItemViewType(int position) {
            // Product rows keep the TYPE_BOTTOM default. Topic types map as 20-24 to TOPIC1-5, 8
            // to NAV and 9 to ADV.
            int viewType = TYPE_BOTTOM;
            if (position < topics.size()) {
                AppHomeTopic topic = topics.get(position);
                if (topic.type == 20) {
                    viewType = TYPE_TOPIC1;
                } else if (topic.type == 21) {
                    viewType = TYPE_TOPIC2;
                } else if (topic.type == 22) {
                    viewType = TYPE_TOPIC3;
                } else if (topic.type == 23) {
                    viewType = TYPE_TOPIC4;
                } else if (topic.type == 24) {
                    viewType = TYPE_TOPIC5;
                } else if (topic.type == 8) {
                    viewType = TYPE_NAV;
                } else if (topic.type == 9) {
                    viewType = TYPE_ADV;
                }
            }
            return viewType;
        }

        @Override
        public int getViewTypeCount() {
            // Eight view types, one per constant, so ListView recycles a view only into a row of
            // the same type.
            return 8;
        }

        @Override
        public Object getItem(int position) {
            // Product rows return null here; the bind code reads products straight from datas.
            if (position < topics.size()) {
                return topics.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * First builds a new row and its holder, or takes the holder from a recycled view, and
         * then binds data by type. Adapters and click listeners are attached only on creation, so
         * binding must reset every field that varies between rows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewPagerAdapter.AdvertisementHolder advHolder = null;
            ProductRowHolder viewHolder = null;
            TopicHolder topicHolder = null;
            NavigateHolder navigateHolder = null;

            // The type decides both which layout is inflated and which holder cast is done on a
            // recycled view.
            int type = getItemViewType(position);
            //为view控件赋值
            if (convertView == null) {
                switch (type) {
                    case TYPE_ADV:
                        // The ad row gets its own pager adapter and dot listener. Then
                        // advHolder.handle gets that adapter and pager and is sent message 1 after
                        // 2000 ms.
                        advHolder = new ViewPagerAdapter.AdvertisementHolder();
                        convertView = inflater.inflate(R.layout.ly_home_ad, null);

                        //获取控件以及布局参数
                        advHolder.vpAds = (MyViewPager) convertView.findViewById(R.id.ads_vpView);
                        ViewGroup.LayoutParams lp = advHolder.vpAds.getLayoutParams();

                        // 动态设置轮播图的宽度
                        DisplayMetrics metric = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
                        // The pager is as wide as the display.
                        lp.width = metric.widthPixels; // 宽度为设备的宽度

                        // 根据图片的宽度比例，设置高度
                        lp.height = (int) (metric.widthPixels / 2.03);
                        advHolder.vpAds.setLayoutParams(lp);

                        advHolder.dots_llView = (LinearLayout) convertView.findViewById(R.id.dots_llView);
                        convertView.setTag(advHolder);
                        //设置相应数据
                        ViewPagerAdapter vpAdapter = new ViewPagerAdapter(getActivity());
                        // The adapter keeps the holder and uses the fragment's web listener for
                        // image taps; the bind step later fills its ads.
                        vpAdapter.advertisementHolder = advHolder;
                        vpAdapter.setImageClickedListener(onWebClickListener);
                        ViewPagerOnPageChangeListener pageChangeListener = new ViewPagerOnPageChangeListener(advHolder.dots_llView, vpAdapter);
                        // 设置监听
                        advHolder.vpAds.setOnPageChangeListener(pageChangeListener);
                        advHolder.vpAds.setAdapter(vpAdapter);
                        advHolder.handle.vpAdapter = vpAdapter;
                        advHolder.handle.vpAds = advHolder.vpAds;
                        advHolder.handle.sendEmptyMessageDelayed(1, 2000);
                        break;
                    case TYPE_TOPIC1:
                        topicHolder = new TopicHolder();
                        convertView = inflater.inflate(R.layout.home_topic1, null);
                        topicHolder.titleImgView = (ImageView) convertView.findViewById(R.id.titleImgView);
                        topicHolder.topicImgView1 = (TopicImageView) convertView.findViewById(R.id.topicImgView1);
                        topicHolder.topicImgView2 = (TopicImageView) convertView.findViewById(R.id.topicImgView2);
                        topicHolder.topicImgView3 = (TopicImageView) convertView.findViewById(R.id.topicImgView3);
                        topicHolder.topicImgView4 = (TopicImageView) convertView.findViewById(R.id.topicImgView4);
                        convertView.setTag(topicHolder);
                        break;
                    case TYPE_TOPIC2:
                        topicHolder = new TopicHolder();
                        convertView = inflater.inflate(R.layout.home_topic2, null);
                        topicHolder.titleImgView = (ImageView) convertView
                                .findViewById(R.id.titleImgView);
                        topicHolder.topicImgView1 = (TopicImageView) convertView
                                .findViewById(R.id.topicImgView1);
                        topicHolder.topicImgView2 = (TopicImageView) convertView
                                .findViewById(R.id.topicImgView2);
                        topicHolder.topicImgView3 = (TopicImageView) convertView
                                .findViewById(R.id.topicImgView3);
                        topicHolder.topicImgView4 = (TopicImageView) convertView
                                .findViewById(R.id.topicImgView4);
                        topicHolder.topicImgView5 = (TopicImageView) convertView
                                .findViewById(R.id.topicImgView5);
                        topicHolder.topicImgView6 = (TopicImageView) convertView
                                .findViewById(R.id.topicImgView6);
                        convertView.setTag(topicHolder);
                        break;
                    case TYPE_TOPIC3:
                        topicHolder = new TopicHolder();
                        convertView = inflater.inflate(R.layout.home_topic3, null);
                        topicHolder.titleImgView = (ImageView) convertView.findViewById(R.id.titleImgView);
                        topicHolder.topicImgView1 = (TopicImageView) convertView.findViewById(R.id.topicImgView1);
                        topicHolder.topicImgView2 = (TopicImageView) convertView.findViewById(R.id.topicImgView2);
                        topicHolder.topicImgView3 = (TopicImageView) convertView.findViewById(R.id.topicImgView3);
                        topicHolder.topicImgView4 = (TopicImageView) convertView.findViewById(R.id.topicImgView4);
                        topicHolder.topicImgView5 = (TopicImageView) convertView.findViewById(R.id.topicImgView5);
                        topicHolder.topicImgView6 = (TopicImageView) convertView.findViewById(R.id.topicImgView6);
                        convertView.setTag(topicHolder);
                        break;
                    case TYPE_TOPIC4:
                        topicHolder = new TopicHolder();
                        convertView = inflater.inflate(R.layout.home_topic4, null);
                        topicHolder.titleImgView = (ImageView) convertView.findViewById(R.id.titleImgView);
                        topicHolder.topicImgView1 = (TopicImageView) convertView.findViewById(R.id.topicImgView1);
                        topicHolder.topicImgView2 = (TopicImageView) convertView.findViewById(R.id.topicImgView2);
                        topicHolder.topicImgView3 = (TopicImageView) convertView.findViewById(R.id.topicImgView3);
                        topicHolder.topicImgView4 = (TopicImageView) convertView.findViewById(R.id.topicImgView4);
                        topicHolder.topicImgView5 = (TopicImageView) convertView.findViewById(R.id.topicImgView5);
                        topicHolder.topicImgView6 = (TopicImageView) convertView.findViewById(R.id.topicImgView6);
                        topicHolder.topicImgView7 = (TopicImageView) convertView.findViewById(R.id.topicImgView7);
                        topicHolder.topicImgView8 = (TopicImageView) convertView.findViewById(R.id.topicImgView8);
                        convertView.setTag(topicHolder);
                        break;
                    case TYPE_TOPIC5:
                        topicHolder = new TopicHolder();
                        convertView = inflater.inflate(R.layout.home_topic5, null);
                        // This layout has a single image view and no title view, and
                        // setTopicImages relies on the null titleImgView to handle it.
                        topicHolder.topicImgView1 = (TopicImageView) convertView.findViewById(R.id.topicImgView1);
                        convertView.setTag(topicHolder);
                        break;
                    case TYPE_BOTTOM:
                        // The product row holds a left and a right box; the right one is hidden
                        // when a row has only one product.
                        viewHolder = new ProductRowHolder();
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.ly_home_item, null);
                        // 商品标题
                        viewHolder.productTitleLayout = convertView.findViewById(R.id.productTitleLayout);
                        // 左边商品
                        viewHolder.lyLeftBox = convertView.findViewById(R.id.ly_left);
                        viewHolder.lyRightBox = convertView.findViewById(R.id.ly_right);
                        viewHolder.titleLeftTextView = (TextView) convertView.findViewById(R.id.tvLeftTitle);
                        viewHolder.priceLeftTextView = (TextView) convertView.findViewById(R.id.tvLeftPrice);
                        viewHolder.avatorLeftImageView = (ImageView) convertView.findViewById(R.id.imgLeftAvatar);
                        // 右边商品
                        viewHolder.titleRightTextView = (TextView) convertView.findViewById(R.id.tvRightTitle);
                        viewHolder.priceRightTextView = (TextView) convertView.findViewById(R.id.tvRightPrice);
                        viewHolder.avatorRightImageView = (ImageView) convertView.findViewById(R.id.imgRightAvatar);
                        // 设置商品图片的尺寸
                        viewHolder.avatorLeftImageView.setLayoutParams(productLayoutParams);
                        viewHolder.avatorRightImageView.setLayoutParams(productLayoutParams);
                        // 设置点击事件
                        viewHolder.lyLeftBox.setOnClickListener(onProductClickListener);
                        viewHolder.lyRightBox.setOnClickListener(onProductClickListener);
                        viewHolder.countLeftTextView = (TextView) convertView.findViewById(R.id.tvCountLeft);
                        viewHolder.countRightTextView = (TextView) convertView.findViewById(R.id.tvCountRight);

                        viewHolder.addToCartRight = convertView.findViewById(R.id.rightAddCartBtn);
                        // Each button reads its product from the tag that the bind step sets, so a
                        // recycled row adds the product it now shows.
                        viewHolder.addToCartRight.setOnClickListener(new OnAddToCartButtonClickListener(getActivity()));
                        viewHolder.addToCartLeft = convertView.findViewById(R.id.leftAddCartBtn);
                        viewHolder.addToCartLeft.setOnClickListener(new OnAddToCartButtonClickListener(getActivity()));
                        convertView.setTag(viewHolder);
                        break;
                    case TYPE_NAV:
                        navigateHolder = new NavigateHolder();
                        convertView = inflater.inflate(R.layout.ly_home_navigates, null);
                        navigateHolder.navigateGridView = (MyGridView) convertView.findViewById(R.id.navigateGridView);
                        convertView.setTag(navigateHolder);
                        // The grid adapter is made once per row view; binding only swaps its
                        // navigates list.
                        NavigateGridAdapter navAdapter = new NavigateGridAdapter(getActivity());
                        navAdapter.setImageClickedListener(onWebClickListener);
                        navigateHolder.navigateGridView.setAdapter(navAdapter);
                        break;
                }
            } else {//当前position的convertView不为空，则为其赋值
                // A recycled view carries the holder saved by setTag when it was created.
                switch (type) {
                    case TYPE_ADV:
                        advHolder = (ViewPagerAdapter.AdvertisementHolder) convertView.getTag();
                        break;
                    case TYPE_TOPIC1:
                        topicHolder = (TopicHolder) convertView.getTag();
                        break;
                    case TYPE_TOPIC2:
                        topicHolder = (TopicHolder) convertView.getTag();
                        break;
                    case TYPE_TOPIC3:
                        topicHolder = (TopicHolder) convertView.getTag();
                        break;
                    case TYPE_TOPIC4:
                        topicHolder = (TopicHolder) convertView.getTag();
                        break;
                    case TYPE_TOPIC5:
                        topicHolder = (TopicHolder) convertView.getTag();
                        break;
                    case TYPE_BOTTOM:
                        viewHolder = (ProductRowHolder) convertView.getTag();
                        break;
                    case TYPE_NAV:
                        navigateHolder = (NavigateHolder) convertView.getTag();
                        break;
                }
            }
            //图片处理
            DisplayImageOptions options = new DisplayImageOptions.Builder().
                    showImageForEmptyUri(R.drawable.default_pic). // 设置图片Uri为空或是错误的时候显示的图片
                            showImageOnLoading(R.drawable.default_pic). // 设置图片加载期间显示的图片
                            showImageOnFail(R.drawable.default_pic). // 设置图片加载/解码过程中错误时候显示的图片
                            cacheOnDisc(true).build();                  // 设置下载的图片是否缓存在SD卡中
            //得到图片数据
            switch (type) {
                // 其他主题就不一个一个写，这样会显得很繁琐，我们直接扫描主题集合,匹配类型。
                case TYPE_NAV:
                    // The topic's dataset becomes the grid's list, and the refresh redraws the
                    // grid.
                    AppHomeTopic topic = (AppHomeTopic) getItem(position);
                    NavigateGridAdapter navAdapter = (NavigateGridAdapter) navigateHolder.navigateGridView.getAdapter();
                    navAdapter.navigates = topic.dataset;
                    navAdapter.notifyDataSetChanged();
                    break;
                case TYPE_ADV:
                    topic = (AppHomeTopic) getItem(position);
                    ViewPagerAdapter vpAdapter = (ViewPagerAdapter) advHolder.vpAds.getAdapter();
                    //赋值
                    vpAdapter.ads = topic.dataset;
                    //刷新界面
                    vpAdapter.notifyDataSetChanged();
                    // With at least one ad, the pager returns to the first page, matching the dot
                    // listener's initial index 0.
                    if (vpAdapter.ads.size() > 0) {
                        // 设置初始化位置
                        advHolder.vpAds.setCurrentItem(0);
                    }
                    break;
                case TYPE_BOTTOM:
                    // Example: with 3 topics, position 4 gives index 1, whose row shows datas[2]
                    // on the left and datas[3] on the right.
                    int index = position - topics.size();

                    ProductVo leftItem = datas.get(index * 2);
                    if (leftItem != null) {
                        viewHolder.titleLeftTextView.setText(leftItem.Name);
                        viewHolder.lyLeftBox.setTag(leftItem.Id);
                        viewHolder.priceLeftTextView.setText("¥" + leftItem.Price);
                        viewHolder.countLeftTextView.setText(getString(R.string.code_search_sale_msg) + leftItem.SaleCount + getString(R.string.code_search_sale_msg1));
                        viewHolder.addToCartLeft.setTag(leftItem);
                        imgageLoader.displayImage(leftItem.getNormalPicture(), viewHolder.avatorLeftImageView, options);
                    }
                    // The right box is shown only when a product exists at index*2+1. It is set
                    // VISIBLE again because a recycled row may have hidden it.
                    if (datas.size() > index * 2 + 1) {
                        viewHolder.lyRightBox.setVisibility(View.VISIBLE);
                        ProductVo rightItem = datas.get(index * 2 + 1);
                        // 设置Id
                        viewHolder.lyRightBox.setTag(rightItem.Id);

                        if (rightItem != null) {
                            viewHolder.titleRightTextView.setText(rightItem.Name);
                            viewHolder.priceRightTextView.setText("¥" + rightItem.Price);
                            viewHolder.countRightTextView.setText(getString(R.string.code_search_sale_msg) + rightItem.SaleCount + getString(R.string.code_search_sale_msg1));
                            imgageLoader.displayImage(rightItem.getNormalPicture(), viewHolder.avatorRightImageView, options);
                            viewHolder.addToCartRight.setTag(rightItem);
                        }
                    } else {
                        // INVISIBLE keeps the empty right half in the layout, so the lone left
                        // product keeps its place.
                        viewHolder.lyRightBox.setVisibility(View.INVISIBLE);
                    }
                    // The product section title appears only above the first product row and is
                    // set in both branches because rows get reused.
                    if (index == 0) {
                        viewHolder.productTitleLayout.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.productTitleLayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    // Topic rows use a white placeholder instead of default_pic while their images
                    // load or fail.
                    options = new DisplayImageOptions.Builder().
                            showImageForEmptyUri(R.drawable.white_bg). // 设置图片Uri为空或是错误的时候显示的图片
                                    showImageOnLoading(R.drawable.white_bg). // 设置图片加载期间显示的图片
                                    showImageOnFail(R.drawable.white_bg). // 设置图片加载/解码过程中错误时候显示的图片
                                    cacheOnDisc(true).build();                  // 设置下载的图片是否缓存在SD卡中
                    topic = (AppHomeTopic) getItem(position);
                    setTopicImages(topic, topicHolder, options);
                    break;
            }
            return convertView;
        }

        //设置主题图片，未加载的图片显示白底图
        void setTopicImages(AppHomeTopic topic, TopicHolder holder,
                            DisplayImageOptions options) {
            // Fills one topic row from topic.dataset. Entry 0 goes to the title image when the
            // holder has one and there are at least two entries, and entries from 1 onward fill
            // topicImgView1 to topicImgView8 in order, skipping slots the holder lacks. Example: a
            // TOPIC1 row with 6 entries puts entry 0 in the title and entries 1 to 4 in views 1 to
            // 4; entry 5 would go to view 5, which TOPIC1 does not have, so it is skipped.
            if (holder.titleImgView != null) {
                if (topic.dataset.size() > 1) {
                    imgageLoader.displayImage(topic.dataset.get(0).pic, holder.titleImgView, options);
                }
            } else {// 只有一张图片的主题5直接显示第一张
                // A type 24 topic with exactly one entry shows entry 0 in its only slot, and the
                // loop below then does nothing. With two or more entries the loop fills that slot
                // from entry 1 instead.
                if (topic.type == 24 && topic.dataset.size() == 1) {
                    holder.topicImgView1
                            .displayImage(topic.dataset.get(0), options,
                                    imgageLoader);
                }
            }
            //防越界
            for (int i = 1; i < topic.dataset.size(); i++) {
                // Slot number is one less than the dataset index, because entry 0 is the title.
                int index = i - 1;
                switch (index) {
                    case 0:
                        if (holder.topicImgView1 != null) {
                            holder.topicImgView1.displayImage(topic.dataset.get(i), options, imgageLoader);
                        }
                        break;
                    case 1:
                        if (holder.topicImgView2 != null) {
                            holder.topicImgView2.displayImage(topic.dataset.get(i), options, imgageLoader);
                        }
                        break;
                    case 2:
                        if (holder.topicImgView3 != null) {
                            holder.topicImgView3.displayImage(topic.dataset.get(i), options, imgageLoader);
                        }
                        break;
                    case 3:
                        if (holder.topicImgView4 != null) {
                            holder.topicImgView4.displayImage(topic.dataset.get(i), options, imgageLoader);
                        }
                        break;
                    case 4:
                        if (holder.topicImgView5 != null) {
                            holder.topicImgView5.displayImage(topic.dataset.get(i), options, imgageLoader);
                        }
                        break;
                    case 5:
                        if (holder.topicImgView6 != null) {
                            holder.topicImgView6.displayImage(topic.dataset.get(i), options, imgageLoader);
                        }
                        break;
                    case 6:
                        if (holder.topicImgView7 != null) {
                            holder.topicImgView7.displayImage(topic.dataset.get(i), options, imgageLoader);
                        }
                        break;
                    case 7:
                        if (holder.topicImgView8 != null) {
                            holder.topicImgView8.displayImage(topic.dataset.get(i), options, imgageLoader);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Up to eight image slots plus a title; each topic layout fills only the slots it has, and the
     * others stay null, which setTopicImages checks for.
     */
    class TopicHolder {
        ImageView titleImgView;
        TopicImageView topicImgView1;
        TopicImageView topicImgView2;
        TopicImageView topicImgView3;
        TopicImageView topicImgView4;
        TopicImageView topicImgView5;
        TopicImageView topicImgView6;
        TopicImageView topicImgView7;
        TopicImageView topicImgView8;
    }

    /**
     * 广告栏翻页监听
     */
    private class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
        // 点数移动的图标
        LinearLayout dots_llView;
        /**
         * Dots and the pager adapter are given once per ad row. currentIndex starts at 0, matching
         * the pager's first page.
         */
        ViewPagerAdapter vpAdapter;
        // 当前页索引
        private int currentIndex;

        /**
         * Both arguments come from the ad row creation in getView.
         */
        ViewPagerOnPageChangeListener(LinearLayout dots_llView,
                                      ViewPagerAdapter vpAdapter) {
            this.dots_llView = dots_llView;
            this.vpAdapter = vpAdapter;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * The new page index decides which dot grows in setCurDot.
         */
        @Override
        public void onPageSelected(int currentIndex) {
            // 设置当前选中项与之前项的点的状态
            setCurDot(currentIndex);
        }

        // 设置当前点的状态
        private void setCurDot(int positon) {
            // 位置有效且发生变化时才更新
            if (dots_llView != null && vpAdapter != null
                    && vpAdapter.ads != null && positon >= 0
                    && positon < vpAdapter.ads.size()
                    && currentIndex != positon) {

                // Example: currentIndex 0, page 2 selected: dot 2 becomes dot_l, dot 0 becomes
                // dot_s, and currentIndex becomes 2. The same page, or a position outside ads,
                // changes nothing, and the child-count checks skip dots that do not exist.
                if (dots_llView.getChildCount() > positon) {
                    ((ImageView) dots_llView.getChildAt(positon))
                            .setImageResource(R.drawable.dot_l);
                }

                if (dots_llView.getChildCount() > currentIndex) {
                    ((ImageView) dots_llView.getChildAt(currentIndex))
                            .setImageResource(R.drawable.dot_s);
                }

                // 保存当前索引
                currentIndex = positon;
            }
        }
    }

    /**
     * Views of one two-product row, found once when the row is inflated and reused when ListView
     * recycles it.
     */
    protected static class ProductRowHolder {
        View productTitleLayout;                        // 商品标题
        View lyLeftBox, lyRightBox;                    // 左右商品盒子
        ImageView avatorLeftImageView, avatorRightImageView;
        TextView titleLeftTextView, titleRightTextView;
        TextView priceLeftTextView, priceRightTextView;
        TextView countLeftTextView, countRightTextView;
        View addToCartLeft, addToCartRight;
    }

    /**
     * Holds the grid of a navigation row; the grid's adapter is attached once and rebound with
     * each topic's dataset.
     */
    class NavigateHolder {
        MyGridView navigateGridView;
    }
}
