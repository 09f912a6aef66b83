/*
 * Shows a group-buy product detail screen as two snap pages. The top page loads the product and
 * reports back through callbacks that store the product, its id, status, spec content, group stock
 * and activity id. onButtonChange uses the stored status to pick which bottom button layout is
 * shown. Purchase buttons check the access token first and open login if it is invalid. buyNow
 * routes through a spec-selection screen and, once a SKU of the matching purchase type comes back,
 * opens an order page in a web view. Status must arrive through onGetProductStatus before
 * onButtonChange or the close button read it.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.entities.GroupProductInfoVo;
import com.evtavio.ysc.dongdongdaojia.entities.UserInfoVo;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.WebViewActivity;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenu;
import com.evtavio.ysc.dongdongdaojia.utils.AnalyticalRequest;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;
import com.evtavio.ysc.dongdongdaojia.widgets.group.CompatibleTwoPageView;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.util.HashMap;

/**
 * @类描述 : 拼团商品详情活动，根据活动状态（可拼团、已结束、无活动）显示不同的底部按钮
 */
public class GroupListDetailActivity extends BaseActivityWithMenu implements GroupListDetailPageOne.onCallbackListener,
        CompatibleTwoPageView.PageSnapedListener {

    /**
     * Extra key for the incoming product id. It is passed to topView.getData at startup and reread
     * on every onResume for analytics.
     */
    public static final String INTENT_PARAM_ID = "hgid";
    /**
     * Login is started for result with this code, but onActivityResult acts only on the spec code,
     * so after logging in the user must tap the button again.
     */
    private static final int LOGIN_ACTIVITY_CALL_BACK = 2000;//登录返回
    private static final int SKU_SELECTED_ACTIVITY_CALL_BACK = 2001;//规格
    /**
     * layoutOpen is shown only for status "1"; layoutClose is shown for statuses "2" and "3".
     */
    private LinearLayout layoutOpen,//开启顶部2个按钮
            layoutClose;//关闭顶部1个按钮

    private RelativeLayout layoutMoreGroup;//更多拼团
    private CompatibleTwoPageView mCompatibleTwoPageView;
    private GroupListDetailPageOne topView;//首页
    private GroupPageTwo bottomView;
    private String productId;//商品Id
    /**
     * Null until onGetProductStatus runs; onButtonChange and the close button call equals on it
     * directly.
     */
    private String Status;//活动的当前状态1为可拼团，2为已结束，3为已下架
    private Button btnBuyOld, btnBuyNew, btnBuyClos, btnMoreGroup, btnMoreGroupWithNoActivity;
    /**
     * Empty or null means no spec has been chosen yet, which makes buyNow open the spec screen
     * instead of ordering.
     */
    private String SKUID = "";
    /**
     * Sent as buyAmount in the order URL; replaced by the value the spec screen returns.
     */
    private String Stock = "1";//商品库存
    /**
     * Passed to the spec screen only; upGroupProductStockGroup overwrites the default of "1".
     */
    private String StockGroup = "1";//商品拼团库存
    private GroupProductInfoVo product = null;
    /**
     * Set by the tapped button before buyNow, and read again when the spec result comes back to
     * choose single or group ordering.
     */
    private boolean IsGroup = false;//true = 组团；false = 单独购买
    private String strProductContent = null;//规格内容
    /**
     * 0 until a spec result arrives; 1 means single purchase and 2 means group purchase, matching
     * the skuType passed to selectSKU.
     */
    private int groupBuyType;
    private ImageView imgMQService;//客服
    /**
     * Filled by onChange and only used in the group-order URL.
     */
    private String FightGroupActivityId = null;
    /**
     * Stays true until the second page has requested its data once.
     */
    private boolean isLoadDown = true;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from login and the spec screen, so the analytics
        // call can repeat within one visit.
        AnalyticalRequest.postProductDetailPageAnalyticalRequest(this, getIntent().getStringExtra(INTENT_PARAM_ID), "4");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list_detail);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        //获取title按钮
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.imgMore).setOnClickListener(this);

        //上下两页切换的容器
        mCompatibleTwoPageView = (CompatibleTwoPageView) findViewById(R.id.compatible_page);

        // Both pages get views inflated without a parent; the snap container holds them after
        // setSnapPages.
        topView = new GroupListDetailPageOne(this, inflate(R.layout.page_group_list_one), app);

        bottomView = new GroupPageTwo(this, inflate(R.layout.page_group_two), app);
        mCompatibleTwoPageView.setSnapPages(topView, bottomView);

        //对首页初始化运行接口并获取数据
        topView.setOnCallbackListener(this);
        mCompatibleTwoPageView.setPageSnapListener(this);
        // Starts loading the top page; the results come back through the onCallbackListener
        // methods below.
        topView.getData(getIntent().getStringExtra(INTENT_PARAM_ID));

        //获取下方按钮，未拼团的下方2按钮，拼团结束的的下方1按钮，没活动的下方1按钮
        layoutOpen = (LinearLayout) findViewById(R.id.layout_open);
        btnBuyOld = (Button) findViewById(R.id.btn_buy_old);
        btnBuyNew = (Button) findViewById(R.id.btn_buy_group);
        layoutClose = (LinearLayout) findViewById(R.id.layout_close);
        btnBuyClos = (Button) findViewById(R.id.btn_buy_close);
        btnMoreGroup = (Button) findViewById(R.id.btn_more_group);
        imgMQService = (ImageView) findViewById(R.id.img_mq_service);
        // The customer-service icon is hidden when unsupported, so its click case can only be
        // reached when support is on.
        if (!Preferences.isSupportMQServcie()) {
            imgMQService.setVisibility(View.GONE);
        }

        //无拼团活动时候显示的按钮
        layoutMoreGroup = (RelativeLayout) findViewById(R.id.layout_more_group);
        btnMoreGroupWithNoActivity = (Button) findViewById(R.id.btn_more_group_with_noactivity);

        ((TextView) findViewById(R.id.tvTitle)).setText("拼团商品详情");

        btnBuyOld.setOnClickListener(this);
        btnBuyNew.setOnClickListener(this);
        btnBuyClos.setOnClickListener(this);
        btnMoreGroup.setOnClickListener(this);
        btnMoreGroupWithNoActivity.setOnClickListener(this);
        imgMQService.setOnClickListener(this);
    }
    /**
     * When member info exists, realName is sent as both the client name and the customized id;
     * otherwise the service screen opens with empty client info.
     */
    private void openCustomerService() {
        UserInfoVo data = Preferences.getMemberinfo();
        HashMap<String, String> clientInfo = new HashMap<String, String>();
        if (data != null) {
            clientInfo.put("name", data.realName);
        }
        MQIntentBuilder mqBuilder = new MQIntentBuilder(this)
                .setClientInfo(clientInfo);
        if (data != null) {
            mqBuilder.setCustomizedId(data.realName);
        }
        Intent mqIntent = mqBuilder.build();
        startActivity(mqIntent);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgMore:
                showMenu(v);
                break;
            case R.id.btn_more_group: //更多拼团，回到拼团列表
                Intent intent = new Intent(GroupListDetailActivity.this, GroupListProductActivity.class);
                // With CLEAR_TOP, an existing list activity in the back stack is brought forward
                // and everything above it is cleared; finish also closes this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("title", "拼团");
                startActivity(intent);
                finish();
                break;
            case R.id.btn_buy_old: //原价购买，但需判定登录
                if (AppUtils.IsValidAccessToken()) {
                    IsGroup = false;
                    buyNow(IsGroup);
                } else {
                    Intent intentLogin = new Intent(GroupListDetailActivity.this, UserLoginActivity.class);
                    startActivityForResult(intentLogin, LOGIN_ACTIVITY_CALL_BACK);
                    showToast(R.string.toast_login_prompts);
                }
                break;
            case R.id.btn_buy_group: //开启拼团，但需判定登录
                if (AppUtils.IsValidAccessToken()) {
                    IsGroup = true;
                    buyNow(IsGroup);
                } else {
                    Intent intentLogin = new Intent(GroupListDetailActivity.this, UserLoginActivity.class);
                    startActivityForResult(intentLogin, LOGIN_ACTIVITY_CALL_BACK);
                    showToast(R.string.toast_login_prompts);
                }
                break;
            case R.id.btn_buy_close: //关闭拼团，但需判定登录
                if (AppUtils.IsValidAccessToken()) {
                    // When Status is "2" the screen only closes; no purchase starts from it.
                    if (Status.equals("2")) {
                        finish();
                        break;
                    }
                    IsGroup = false;
                    buyNow(IsGroup);
                } else {
                    Intent intentLogin = new Intent(GroupListDetailActivity.this, UserLoginActivity.class);
                    startActivityForResult(intentLogin, LOGIN_ACTIVITY_CALL_BACK);
                    showToast(R.string.toast_login_prompts);
                }
                break;
            case R.id.btn_more_group_with_noactivity: //无拼团活动时该按钮像更多拼团一样返回拼团列表
                Intent moreGroupIntent = new Intent(GroupListDetailActivity.this, GroupListProductActivity.class);
                moreGroupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                moreGroupIntent.putExtra("title", "拼团");
                startActivity(moreGroupIntent);
                finish();
                break;
            case R.id.img_mq_service: //联系客服，但需判定登录
                if (AppUtils.IsValidAccessToken()) {
                    openCustomerService();
                } else {
                    Intent intentLogin = new Intent(GroupListDetailActivity.this, UserLoginActivity.class);
                    // Unlike the purchase buttons, login is started without a result code here.
                    startActivity(intentLogin);
                    showToast(R.string.toast_login_prompts);
                }

                break;
            default:
                break;
        }

    }

    private View inflate(int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // A null root means the layout's root attributes are not resolved against a parent view at
        // inflation time.
        return inflater.inflate(layoutId, null);
    }

    @Override
    public void onSnapedCompleted(int page) {
        //翻到第二页时只加载一次第二页数据
        if (page == 1) {
            // Needs productId and product from the top page's callbacks. If the user snaps before
            // they arrive, the flag stays true and a later snap retries.
            if (isLoadDown && productId != null && product != null) {
                isLoadDown = false;
                bottomView.getData(productId, product.ConsultationCount);
            }
        }
    }

    @Override
    public void onChange(String hgid) {//拼团活动id，下单时使用
        FightGroupActivityId = hgid;
    }


    @Override
    public void onButtonChange(String oldprice, String newprice) {

        // Status must already be set; the group price uses newprice and the original price uses
        // oldprice.
        if (Status.equals("1")) { //拼团活动正常开始，显示原价购买和去拼团两个按钮
            layoutOpen.setVisibility(TextView.VISIBLE);
            layoutClose.setVisibility(TextView.GONE);
            layoutMoreGroup.setVisibility(TextView.GONE);
            btnBuyOld.setText("\u00A5" + oldprice + "  原价买");  //U+00A5日元货币符号
            btnBuyNew.setText("\u00A5" + newprice + "  去拼团");
            // With status "1" and ActivityStock "0", the group button is disabled and grayed,
            // leaving only the original-price purchase.
            if (product.ActivityStock.equals("0")) {
                btnBuyNew.setEnabled(false);
                btnBuyNew.setBackgroundResource(R.drawable.btn_gray);
            }
        } else if (Status.equals("2")) {//拼团活动结束，下方按钮显示原价购买和更多拼团
            layoutOpen.setVisibility(TextView.GONE);
            layoutClose.setVisibility(TextView.VISIBLE);
            layoutMoreGroup.setVisibility(TextView.GONE);
            btnBuyClos.setText("\u00A5" + oldprice + "  原价买");  //U+00A5日元货币符号
            btnMoreGroup.setText("更多拼团");
        } else if (Status.equals("3")) {//无拼团活动，显示更多拼团布局
            layoutOpen.setVisibility(TextView.GONE);
            layoutClose.setVisibility(TextView.VISIBLE);
            layoutMoreGroup.setVisibility(TextView.VISIBLE);
        }
    }

    @Override
    public void onGetProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public void upGroupProductInfo(GroupProductInfoVo product) {
        this.product = product;
    }

    @Override
    public void upContent(String content) {//规格内容，详细规格
        this.strProductContent = content;
    }

    @Override
    public void upGroupProductStockGroup(String StockGroup) {
        this.StockGroup = StockGroup;
    }

    @Override
    public void onGetProductStatus(String status) {//活动的当前状态1为可拼团，2为已结束，3为已下架
        this.Status = status;
    }

    /** 如果用户需要选择规格该方法实现选择规格
     * @param skuType 选择规格后的操作类型
     */
    private void selectSKU(int skuType) {
        // With empty spec content no screen opens and buyNow does nothing further, because SKUID
        // stays empty.
        if (!strProductContent.isEmpty()) {
            Intent skuSeledIntent = new Intent(GroupListDetailActivity.this, GroupProductStanderActivity.class);
            skuSeledIntent.putExtra(GroupProductStanderActivity.INTENT_PARAM_CONTENT, strProductContent);
            skuSeledIntent.putExtra(GroupProductStanderActivity.INTENT_PARAM_SKU_ID, SKUID);
            skuSeledIntent.putExtra(GroupProductStanderActivity.INTENT_PARAM_STOCK, Stock);
            skuSeledIntent.putExtra(GroupProductStanderActivity.INTENT_PARAM_STOCK_GROUP, StockGroup);
            // The type goes to the spec screen and comes back as INTENT_PARAM_TYPE, which buyNow
            // compares with the requested purchase kind.
            skuSeledIntent.putExtra(GroupProductStanderActivity.INTENT_PARAM_TYPE, skuType);
            startActivityForResult(skuSeledIntent, SKU_SELECTED_ACTIVITY_CALL_BACK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so SKUID, Stock and groupBuyType keep their earlier
        // values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SKU_SELECTED_ACTIVITY_CALL_BACK:
                    SKUID = data.getStringExtra(GroupProductStanderActivity.INTENT_PARAM_SKU_ID);
                    Stock = data.getStringExtra(GroupProductStanderActivity.INTENT_PARAM_STOCK);
                    data.getStringExtra(GroupProductStanderActivity.INTENT_PARAM_SKU_TEXT);
                    // Defaults to 0 if the extra is absent; neither case below matches 0, so
                    // nothing is bought.
                    groupBuyType = data.getIntExtra(GroupProductStanderActivity.INTENT_PARAM_TYPE, 0);

                    // Both cases call buyNow with the IsGroup field set before the spec screen
                    // opened. Because groupBuyType now matches it, that second pass builds the
                    // order instead of reopening the spec screen.
                    switch (groupBuyType) {
                        case 1: //单独购买
                            buyNow(IsGroup);
                            break;
                        case 2: //拼团购买
                            buyNow(IsGroup);
                            break;
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Two-step flow: with no SKU chosen yet for this purchase type, this only opens the spec
     * screen; the result handler stores SKUID, Stock and the type and calls back in, and the
     * second pass builds the order URL. Without a product loaded, nothing happens at all.
     */
    private void buyNow(boolean IsGroup) {

        if (product != null) {

            // Worked example: tapping the group button sets IsGroup true with SKUID "" and opens
            // selectSKU(2). The spec screen returns SKU "A" with type 2, so the next call passes
            // this check (2 == 2) and orders. A later tap on original price needs type 1, sees 2,
            // and reopens the spec screen with type 1.
            if (SKUID == null ||  SKUID.isEmpty() || groupBuyType != (IsGroup ? 2 : 1)) {
                if (IsGroup) {
                    selectSKU(2);
                }
                else {
                    selectSKU(1);
                }
            }else {
                app.getAppConfig();
                // The from parameter is "fightGroup" for group buys, with the stored activity id
                // and fightGroupId 0, and "signBuy" for single buys; both carry the SKU, access
                // token and Stock as the amount.
                String dataUrl = "https://www.shop.example/" + "/appshop/SubmmitOrder.aspx?from=";
                if (IsGroup) {
                    dataUrl += "fightGroup&fightGroupActivityId=" + FightGroupActivityId + "&fightGroupId=0" +
                            "&productSku=" + SKUID + "&SessionId=" + Preferences.getAccessToken() + "&buyAmount=" + Stock;
                }else {
                    dataUrl += "signBuy&productSku=" + SKUID + "&SessionId=" + Preferences.getAccessToken() + "&buyAmount=" + Stock;
                }
                // WebViewActivity receives the page title and URL through the "webTitle" and
                // "webUrl" extras.
                Intent orderIntent = new Intent(this, WebViewActivity.class);
                orderIntent.putExtra("webTitle", "确认订单");
                orderIntent.putExtra("webUrl", dataUrl);
                startActivity(orderIntent);
            }
        }
    }
}
