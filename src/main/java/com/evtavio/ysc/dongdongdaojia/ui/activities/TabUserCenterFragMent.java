/*
 * Shows the member centre tab: the account header, order counts, coupon, prize, balance and group
 * summaries, and shortcuts to order, account and web pages. onShow, pull-to-refresh and a
 * successful login or imprest result each send a member request through HttpUtil. httpListener
 * parses the reply into data and fills the views, or the fragment falls back to the guest state
 * when there is no valid token or the server reports an expired login. EventBus delivers
 * LoginStatusChangedEvent, which switches to the guest view and flags a fresh registration for the
 * coupon dialog, and ReceiveMessageEvent, which refreshes the unread-message bell from the local
 * tMessage table. Most click targets require a valid access token, and a Handler plays a short
 * heartbeat on the gift icon when the member response enables it.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.database.tMessage;
import com.evtavio.ysc.dongdongdaojia.entities.AppConfig;
import com.evtavio.ysc.dongdongdaojia.entities.UserInfoExtraVo;
import com.evtavio.ysc.dongdongdaojia.entities.UserInfoVo;
import com.evtavio.ysc.dongdongdaojia.events.LoginStatusChangedEvent;
import com.evtavio.ysc.dongdongdaojia.events.ReceiveMessageEvent;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.activities.group.MygroupListActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.more.AboutActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.more.HiMessageActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.more.LotteryActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductOrdersActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.AccountManagerActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.MyFavoritesActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.MyImprestActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.MyPointsActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.OpenImprestActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.WebViewActivity;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseFragMent;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;
import com.evtavio.ysc.dongdongdaojia.utils.HttpUtil;
import com.evtavio.ysc.dongdongdaojia.widgets.PullScrollListener;
import com.evtavio.ysc.dongdongdaojia.widgets.WhorlView;
import com.evtavio.ysc.dongdongdaojia.widgets.ZoomHeaderScrollView;
import com.evtavio.ysc.dongdongdaojia.widgets.roundedImageView.RoundedImageView;
import com.meiqia.core.MQManager;
import com.meiqia.core.callback.OnClientInfoCallback;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户信息界面
 *
 */
@SuppressLint("NewApi")
public class TabUserCenterFragMent extends BaseFragMent {

    /**
     * Log tag used when the member request is sent.
     */
    public static final String TAG = "userprofile";

    /**
     * Pull-to-refresh container. A pull runs getData, and each of the three HTTP callbacks calls
     * onRefreshComplete so the refresh indicator ends whatever the outcome.
     */
    private ZoomHeaderScrollView scrollView;
    /**
     * 用户昵称
     */
    private TextView userNameTextView;

    /**
     * 等级
     */
    private TextView gradeTextView;

    /**
     * 积分
     */
    private TextView pointsTextView;

    /**
     * 预付款文本
     */
    private TextView userImprestTextView;

    /**
     * 头像
     */
    private RoundedImageView userPicture;

    /**
     * 推荐人布局
     */
    private LinearLayout myCanvasserView;

    /**
     * 佣金布局
     */
    private View myCommissionView;

    /**
     * 待付款、待发货
     * 待收货、待评价
     */
    private TextView waitForPayCountTextView, waitForFinishedCountTextView, waitForSendCountTextView;

    /**
     * 优惠劵
     */
    private TextView userCouponsCountTextView;

    /**
     * Prize and group summary lines. They are blanked when their count is zero or less, so only a
     * positive count leaves visible text.
     */
    private TextView myPrizeCountTextView, tvGroupCount;

    /**
     * Shared image loader instance taken in onCreate and used to fetch the avatar from
     * data.picture.
     */
    private ImageLoader imageLoader;

    /**
     * Gift icon that opens the lottery. It is shown and animated only while the member data has
     * EnableAppShake set, and hidden with INVISIBLE otherwise.
     */
    private ImageView giftImageView;

    /**
     * Bell icon whose image is swapped by updateMessageImageView depending on whether unread local
     * messages exist.
     */
    private ImageView messageImageView;

    /**
     * Banner asking the user to bind an email or phone. It is shown only when the loaded member
     * has neither verified, and hidden in onResume when there is no valid token.
     */
    private LinearLayout layoutBindEmailOrMobile;

    /**
     * Default bus. This fragment registers in onCreate and unregisters in onDestroy, and it posts
     * LoginStatusChangedEvent on logout and on login expiry.
     */
    private EventBus eventBus = EventBus.getDefault();

    /**
     * Inline loading overlay used instead of a dialog by showProgressDlg and closeProgressDlg; it
     * starts INVISIBLE in onCreateView.
     */
    private View lyLoading;

    /**
     * Spinner inside lyLoading, started and stopped together with the overlay's visibility.
     */
    private WhorlView whorlView;

    private Button exitButton;

    /**
     * 用户个人信息数据
     */
    private UserInfoExtraVo data = null;

    /**
     * 是否加载
     */
    private boolean isLoaded = false;

    /**
     * 是否注册
     */
    private boolean isRegister = false;

    /**
     * HTTP helper built in onCreateView with httpListener, so every response for this fragment
     * comes back through that listener keyed by request code.
     */
    private HttpUtil http;

    /**
     * Single click handler for every clickable view bound in onCreateView, dispatching on the view
     * id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Starts as a web page intent; each case that opens a screen replaces it before
            // starting, so this initial value is not what gets launched.
            Intent intent = new Intent(getActivity(), WebViewActivity.class);

            switch (v.getId()) {

                // 待付款
                case R.id.waittingForPayView:
                    // Guard used by most cases: without a valid access token the tap only shows
                    // the login prompt toast and returns, so no screen is opened.
                    if (!AppUtils.IsValidAccessToken()) {
                        showToast(R.string.toast_login_prompts);
                        return;
                    }

                    intent = new Intent(getActivity(), ProductOrdersActivity.class);
                    // Status strings passed to the orders screen: "1" awaiting payment, "2"
                    // awaiting shipment, "3" awaiting receipt, "5" awaiting review.
                    intent.putExtra(ProductOrdersActivity.INTENT_PARAM_STATUS, "1");
                    startActivity(intent);
                    break;

                // 待发货
                case R.id.waittingForSendView:
                    if (!AppUtils.IsValidAccessToken()) {
                        showToast(R.string.toast_login_prompts);
                        return;
                    }

                    intent = new Intent(getActivity(), ProductOrdersActivity.class);
                    intent.putExtra(ProductOrdersActivity.INTENT_PARAM_STATUS, "2");
                    startActivity(intent);
                    break;

                // 待收货
                case R.id.waittingForReceiveView:
                    if (!AppUtils.IsValidAccessToken()) {
                        showToast(R.string.toast_login_prompts);
                        return;
                    }

                    intent = new Intent(getActivity(), ProductOrdersActivity.class);
                    intent.putExtra(ProductOrdersActivity.INTENT_PARAM_STATUS, "3");
                    startActivity(intent);
                    break;

                // 待评价
                case R.id.waittingForCommentView:
                    if (!AppUtils.IsValidAccessToken()) {
                        showToast(R.string.toast_login_prompts);
                        return;
                    }

                    intent = new Intent(getActivity(), ProductOrdersActivity.class);
                    intent.putExtra(ProductOrdersActivity.INTENT_PARAM_STATUS, "5");
                    startActivity(intent);
                    break;

                // 优惠券
                case R.id.myCouponsView:
                    if (!AppUtils.IsValidAccessToken()) {
                        showToast(R.string.toast_login_prompts);
                        return;
                    }

                    intent = new Intent(getActivity(), WebViewActivity.class);
                    // WebViewActivity receives its page title and address as the string extras
                    // webTitle and webUrl; the address comes from a static AppConfig getter for
                    // each page.
                    intent.putExtra("webTitle", getString(R.string.layout_profile_my_coupon));
                    app.getAppConfig();
                    intent.putExtra("webUrl", AppConfig.getUserCoupons());
                    startActivity(intent);
                    break;

                // 我的现金券
                case R.id.myCashTicketView:
                    if (!AppUtils.IsValidAccessToken()) {
                        showToast(R.string.toast_login_prompts);
                        return;
                    }

                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("webTitle", getString(R.string.layout_profile_my_cash_ticket));
                    app.getAppConfig();
                    intent.putExtra("webUrl", AppConfig.getMyCashTicket());
                    startActivity(intent);
                    break;

                // 我的奖品
                case R.id.myPrizeView:
                    if (!AppUtils.IsValidAccessToken()) {
                        showToast(R.string.toast_login_prompts);
                        return;
                    }

                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("webTitle", getString(R.string.layout_profile_my_prize));
                    app.getAppConfig();
                    intent.putExtra("webUrl", AppConfig.getMyPrize());
                    startActivity(intent);
                    break;

                // 申请售后
                case R.id.myReturnApplyView:
                    if (!AppUtils.IsValidAccessToken()) {
                        showToast(R.string.toast_login_prompts);
                        return;
                    }

                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("webTitle", getString(R.string.layout_profile_my_return_apply));
                    app.getAppConfig();
                    intent.putExtra("webUrl", AppConfig.getMyReturnApply());
                    startActivity(intent);
                    break;

                // 申请退款
                case R.id.myRefundApplyView:
                    if (!AppUtils.IsValidAccessToken()) {
                        showToast(R.string.toast_login_prompts);
                        return;
                    }

                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("webTitle", "我的售后");
                    app.getAppConfig();
                    intent.putExtra("webUrl", AppConfig.getMyRefundApply());
                    startActivity(intent);
                    break;

                // 我的收藏
                case R.id.myFavoriteView:
                    if (!AppUtils.IsValidAccessToken()) {
                        showToast(R.string.toast_login_prompts);
                        return;
                    }

                    intent = new Intent(getActivity(), MyFavoritesActivity.class);
                    startActivity(intent);
                    break;

                // 客服
                case R.id.myCustomerServiceView:
                    // No token check here; openCustomerService itself opens the chat with or
                    // without loaded member data.
                    openCustomerService();
                    break;

                // 我的资料
                case R.id.myProfileView:
                    if (!AppUtils.IsValidAccessToken()) {
                        showToast(R.string.toast_login_prompts);
                        return;
                    }

                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("webTitle", getString(R.string.layout_profile_my_profile));
                    app.getAppConfig();
                    intent.putExtra("webUrl", AppConfig.getUserProfile());
                    startActivity(intent);
                    break;

                // 拼团
                case R.id.myHotGroupView:
                    if (!AppUtils.IsValidAccessToken()) {
                        showToast(R.string.toast_login_prompts);
                        return;
                    }

                    intent = new Intent(getActivity(), MygroupListActivity.class);
                    startActivity(intent);
                    break;

                // 积分
                case R.id.pointsTextView:
                    if (!AppUtils.IsValidAccessToken()) {
                        showToast(R.string.toast_login_prompts);
                        return;
                    }

                    intent = new Intent(getActivity(), MyPointsActivity.class);
                    startActivity(intent);
                    break;

                // Name and avatar share one handler. A guest is sent to the login screen for a
                // result under REQUEST_LOGIN, which onActivityResult uses to reload the profile.
                case R.id.nameTextView:
                case R.id.imgAvatar:
                    if (!AppUtils.IsValidAccessToken()) {
                        intent = new Intent(getActivity(), UserLoginActivity.class);
                        startActivityForResult(intent, REQUEST_LOGIN);
                        return;
                    }

                    intent = new Intent(getActivity(), AccountManagerActivity.class);
                    // The account screen gets the balance and trade-password flags from the last
                    // member response; before any response arrives both are passed as false.
                    intent.putExtra("INTENT_PARAM_IS_OPEN_BALANCE", data != null && data.IsOpenBalance);
                    intent.putExtra("INTENT_PARAM_IS_SET_TRADEPASSWORD", data != null && data.IsSetTradePassword);
                    startActivity(intent);
                    break;

                // 佣金介绍
                case R.id.myCommissionView:
                    if (!AppUtils.IsValidAccessToken()) {
                        showToast(R.string.toast_login_prompts);
                        return;
                    }

                    // Requires loaded member data as well as a token; with a token but no data yet
                    // the tap does nothing and shows no prompt.
                    if (data != null) {
                        intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("webTitle", getString(R.string.layout_profile_my_commission));
                        app.getAppConfig();
                        intent.putExtra("webUrl", AppConfig.getMyCommission());
                        startActivity(intent);
                    }
                    break;

                // 推荐人
                case R.id.myCanvasserView:
                    if (!AppUtils.IsValidAccessToken()) {
                        showToast(R.string.toast_login_prompts);
                        return;
                    }

                    if (data != null) {
                        intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("webTitle", getString(R.string.layout_profile_my_canvasser));
                        app.getAppConfig();
                        intent.putExtra("webUrl", AppConfig.getMyReferral());
                        startActivity(intent);
                    }
                    break;

                // 我的咨询
                case R.id.myConsultView:
                    if (!AppUtils.IsValidAccessToken()) {
                        showToast(R.string.toast_login_prompts);
                        return;
                    }

                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("webTitle", getString(R.string.layout_profile_my_consult));
                    app.getAppConfig();
                    intent.putExtra("webUrl", AppConfig.getUserConsultations());
                    startActivity(intent);
                    break;

                // 收货地址
                case R.id.myAddressView:
                    if (!AppUtils.IsValidAccessToken()) {
                        showToast(R.string.toast_login_prompts);
                        return;
                    }

                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("webTitle", getString(R.string.layout_profile_my_address));
                    app.getAppConfig();
                    intent.putExtra("webUrl", AppConfig.getUserAddress());
                    startActivity(intent);
                    break;

                // 账户管理
                case R.id.myAccountView:
                    if (!AppUtils.IsValidAccessToken()) {
                        showToast(R.string.toast_login_prompts);
                        return;
                    }

                    intent = new Intent(getActivity(), AccountManagerActivity.class);
                    intent.putExtra("INTENT_PARAM_IS_OPEN_BALANCE", data != null && data.IsOpenBalance);
                    intent.putExtra("INTENT_PARAM_IS_SET_TRADEPASSWORD", data != null && data.IsSetTradePassword);
                    startActivity(intent);
                    break;

                // 退出应用
                case R.id.btnExitApp:
                    logout();
                    break;

                // 我的预付款账户
                case R.id.myImprestAccountView:
                    // Missing member data is treated the same as being logged out, because the
                    // branch below needs both balance flags.
                    if (!AppUtils.IsValidAccessToken() || data == null) {
                        showToast(R.string.toast_login_prompts);
                        return;
                    }

                    // Three outcomes: balance not opened goes to OpenImprestActivity; opened but
                    // no trade password goes to the open-balance web page; opened with a password
                    // goes to MyImprestActivity.
                    if (data.IsOpenBalance) { // 已经开通
                        if (!data.IsSetTradePassword) {
                            intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("webTitle", getString(R.string.layout_profile_my_imprest));
                            app.getAppConfig();
                            intent.putExtra("webUrl", AppConfig.getOpenBalance());
                            startActivity(intent);
                        } else {
                            intent = new Intent(getActivity(), MyImprestActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        intent = new Intent(getActivity(), OpenImprestActivity.class);
                        // Started for a result so a successful opening (RESULT_OK) makes
                        // onActivityResult reload the profile and the bell.
                        startActivityForResult(intent, REQUEST_OPEN_IMPREST);
                    }
                    break;

                case R.id.giftImageView:

                    if (!AppUtils.IsValidAccessToken()) {
                        showToast(R.string.toast_login_prompts);
                        return;
                    }

                    if (data != null) {
                        intent = new Intent(getActivity(), LotteryActivity.class);
                        // The lottery screen receives the member's current points from the last
                        // response.
                        intent.putExtra("points", data.Points);
                        startActivity(intent);
                    }
                    break;

                case R.id.messageImageView:
                    // The message list opens without a login check; the bell query below also
                    // covers messages addressed to everyone.
                    intent = new Intent(getActivity(), HiMessageActivity.class);
                    startActivity(intent);
                    break;
                case R.id.layout_bind_email_or_mobile:
                    if (!AppUtils.IsValidAccessToken()) {
                        showToast(R.string.toast_login_prompts);
                        return;
                    }

                    // Unlike the account entry above, this path passes no balance or
                    // trade-password extras.
                    intent = new Intent(getActivity(), AccountManagerActivity.class);
                    startActivity(intent);
                    break;

                case R.id.img_warning_close:
                    // Hides the banner only until the next member response, which sets it visible
                    // again if neither phone nor email is verified.
                    layoutBindEmailOrMobile.setVisibility(View.GONE);
                    break;

                // 关于
                case R.id.aboutView:
                    // About opens for guests too.
                    intent = new Intent(getActivity(), AboutActivity.class);
                    startActivity(intent);
                    break;

                case R.id.img_mq_service:
                    // A guest is sent to login with request code 200 and shown the prompt; a
                    // logged-in user goes straight to openMQService.
                    if (!AppUtils.IsValidAccessToken()) {
                        intent = new Intent(getActivity(), UserLoginActivity.class);
                        startActivityForResult(intent, 200);
                        showToast(R.string.toast_login_prompts);
                        return;
                    }

                    openMQService();

                    break;
            }
        }
    };

    /**
     * 获取用户信息
     */
    private final static int REQUEST_USER_INFO = 100;

    /**
     * 退出登录
     */
    private final static int REQUEST_USER_LOGOUT = 101;

    /**
     * 开通预付款余额
     */
    private final static int REQUEST_OPEN_IMPREST = 102;

    /**
     * REQUEST_USER_INFO and REQUEST_USER_LOGOUT are HTTP request codes answered in httpListener,
     * while REQUEST_OPEN_IMPREST and REQUEST_LOGIN are activity request codes answered in
     * onActivityResult.
     */
    private final static int REQUEST_LOGIN = 1000;

    /**
     * Handles all responses from http. Each callback first ends the pull refresh and hides the
     * loading overlay, then applies the result or shows a toast.
     */
    private HttpUtil.HttpEventListener httpListener = new HttpUtil.HttpEventListener() {

        @Override
        public void OnSuccess(int RequestCode, String content) {

            // Done before parsing so the refresh indicator and spinner stop even when parsing
            // throws.
            scrollView.onRefreshComplete();
            Log.i("Tag", content);
            closeProgressDlg();

            try {
                switch (RequestCode) {

                    case REQUEST_USER_INFO:

                        // Parsing replaces data with the new member object; a server-side error
                        // surfaces as HiDataException and is handled in the first catch below.
                        data = DataParser.getUserInfoExtra(content);

                        // The binding banner appears only when both verifications are false, e.g.
                        // phone false and email true hides it.
                        if (data.CellPhoneVerification == false && data.EmailVerification == false) {
                            layoutBindEmailOrMobile.setVisibility(View.VISIBLE);
                        } else {
                            layoutBindEmailOrMobile.setVisibility(View.GONE);
                        }

                        userNameTextView.setText(data.RealName);
                        gradeTextView.setText(data.GradeName);
                        pointsTextView.setText("积分：" + data.Points);
                        // The pay count view has the layout id waittingForCommentCountTextView (it
                        // sits in the waittingForPayView box), so the ids and the counts they show
                        // do not line up; check the layout before changing one.
                        waitForPayCountTextView.setText("" + data.WaitPayCount);
                        // Zero counts use INVISIBLE rather than GONE, so the badge keeps its place
                        // in the layout; e.g. WaitPayCount 2 shows "2", 0 hides it.
                        waitForPayCountTextView.setVisibility(data.WaitPayCount > 0 ? View.VISIBLE : View.INVISIBLE);
                        waitForFinishedCountTextView.setText("" + data.WaitFinishCount);
                        waitForFinishedCountTextView.setVisibility(data.WaitFinishCount > 0 ? View.VISIBLE : View.INVISIBLE);
                        waitForSendCountTextView.setText("" + data.WaitSendCount);
                        waitForSendCountTextView.setVisibility(data.WaitSendCount > 0 ? View.VISIBLE : View.INVISIBLE);

                        // 是否启用推荐人
                        boolean isOpenReferral = Preferences.getIsOpenReferral();

                        // The referral switch comes from stored preferences, not from the member
                        // response.
                        myCanvasserView.setVisibility(isOpenReferral ? View.VISIBLE : View.GONE);

                        // Commission entry copies the referral entry's visibility, so both are
                        // shown or hidden together.
                        myCommissionView.setVisibility(myCanvasserView.getVisibility());

                        // 注册成功送的优惠劵
                        if (isRegister && !data.couponsCount.equals("0")) {
                            // Built only right after a registration event and when the coupon
                            // count string is not "0"; e.g. couponsCount "3" puts 3 into the
                            // congratulation text.
                            String dialogstr = "恭喜你注册成功，" + data.couponsCount + "张优惠券已经放入你的账户，可在会员中心我的优惠券中查看。";
                            Dialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name)
                                    .setMessage(dialogstr)
                                    .setPositiveButton(R.string.button_title_ok, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();
                                        }
                                    }).create();
                            // Not cancelable, so the user must press OK to close it.
                            alertDialog.setCancelable(false);
                            alertDialog.show();

                            // Cleared so the registration dialog appears once; a later refresh
                            // does not show it again.
                            isRegister = false;
                        }

                        // The count arrives as a string; a value that is not a number throws
                        // NumberFormatException, which reaches the generic catch and is shown as a
                        // toast. E.g. "2" gives "你有2张优惠劵可用", "0" gives an empty line.
                        if (Integer.parseInt(data.couponsCount) > 0) {
                            userCouponsCountTextView.setText("你有" + data.couponsCount + "张优惠劵可用");
                        } else {
                            userCouponsCountTextView.setText("");
                        }

                        // Same parsing as coupons: e.g. PrizeCount "1" reports one unclaimed
                        // prize, "0" clears the line.
                        if (Integer.parseInt(data.PrizeCount) > 0) {
                            myPrizeCountTextView.setText("你有" + data.PrizeCount + "件奖品未领取");
                        } else {
                            myPrizeCountTextView.setText("");
                        }

                        // Balance text is chosen in order: not opened, then no trade password,
                        // then recharge promotion, and only otherwise the amount prefixed with ¥.
                        if (!data.IsOpenBalance) {
                            userImprestTextView.setText("您还未开启预付款账号");
                        } else {
                            if (!data.IsSetTradePassword) {
                                userImprestTextView.setText("未设置交易密码");
                            } else {
                                if (data.IsOpenRechargeGift) {
                                    userImprestTextView.setText("充值享优惠");
                                } else {
                                    userImprestTextView.setText("￥" + data.Balance);
                                }
                            }
                        }

                        // Zero or a negative number clears the text; e.g. 2 reads as having joined
                        // 2 group deals.
                        if (data.FightGroupActiveNumber <= 0) {
                            tvGroupCount.setText("");
                        } else {
                            tvGroupCount.setText("已参加" + data.FightGroupActiveNumber + "个火拼团");
                        }

                        // The default avatar is used while loading, for an empty address and on
                        // failure, and the image is cached on disc.
                        DisplayImageOptions option = new DisplayImageOptions.Builder()//
                                .showImageForEmptyUri(R.drawable.default_avatar1)//
                                .showImageOnLoading(R.drawable.default_avatar1)//
                                .showImageOnFail(R.drawable.default_avatar1)//
                                .cacheOnDisc(true)//
                                .build();//

                        // Each enabled response sends message 1 to myHandler, starting a heartbeat
                        // run that shares showTime with any run already scheduled.
                        if (data.EnableAppShake) {
                            giftImageView.setVisibility(View.VISIBLE);
                            myHandler.sendEmptyMessage(1);
                        } else {
                            giftImageView.clearAnimation();
                            giftImageView.setVisibility(View.INVISIBLE);
                        }

                        // Avatar load is started last among view updates; it is asynchronous and
                        // falls back to the default avatar.
                        imageLoader.displayImage(data.picture, userPicture, option);
                        isLoaded = true;

                        showUser();

                        break;

                    case REQUEST_USER_LOGOUT:
                        // Logout reply: stores the default token, clears member info and notifies
                        // subscribers, including this fragment's onEvent, which shows the guest
                        // view.
                        Preferences.setAccessToken(AppUtils.DEFAULT_ACCESS_TOKEN);
                        Preferences.setMemberinfo(null);
                        eventBus.post(new LoginStatusChangedEvent(false));
                        isLoaded = false;
                        break;
                }
            } catch (HiDataException e) {
                Toast.makeText(getActivity(), e.Message, Toast.LENGTH_LONG).show();

                // Code 107 is handled as an expired login: the same reset as logout, then onShow,
                // which now finds no valid token and shows the guest view.
                if (e.ErrorCode == 107) {
                    // 登录状态失效
                    Preferences.setAccessToken(AppUtils.DEFAULT_ACCESS_TOKEN);
                    Preferences.setMemberinfo(null);
                    eventBus.post(new LoginStatusChangedEvent(false));
                    isLoaded = false;
                    // Also resets showTime and updates the gift icon from the previous data, since
                    // data is not cleared here.
                    onShow();
                }
            } catch (Exception e) {
                // Covers any other failure while applying the response, e.g. a non-numeric count,
                // by showing the exception message.
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

        @Override
        public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
            // Network error: same cleanup as success, then the server or transport message as a
            // long toast.
            scrollView.onRefreshComplete();
            closeProgressDlg();
            Toast.makeText(getActivity(), ErrorMsg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void OnTimeOut(int RequestCode) {
            // Timeout: same cleanup, with the generic timeout text instead of a server message.
            scrollView.onRefreshComplete();
            closeProgressDlg();
            Toast.makeText(getActivity(), R.string.request_time_out, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here pairs with unregister in onDestroy, so events reach onEvent methods for
        // the whole fragment lifetime, even while the view is hidden.
        imageLoader = ImageLoader.getInstance();
        eventBus.register(this);
    }

    @Override
    public void onResume() {
        // Hides the binding banner when there is no valid token; with a valid token it keeps
        // whatever the last response set.
        if (!AppUtils.IsValidAccessToken()) {
            layoutBindEmailOrMobile.setVisibility(View.GONE);
        }

        super.onResume();
    }

    /**
     * Only logout is handled visually here. A login does not refresh by itself; the data reload
     * comes from onShow or from onActivityResult. isRegister is updated on every event, including
     * logouts; a null means not a registration.
     */
    public void onEvent(LoginStatusChangedEvent event) {
        if (!event.IsLogined()) {
            // 退出
            showGuest();
        }
        isRegister = Boolean.TRUE.equals(event.IsRegister());
    }

    /**
     * A newly received message only refreshes the bell icon; the profile data is not reloaded.
     */
    public void onEvent(ReceiveMessageEvent event) {
        updateMessageImageView();
    }

    /**
     * Picks the bell image from the local message table: the new-message icon when any unread row
     * matches, the plain bell otherwise.
     */
    public void updateMessageImageView() {
        List<tMessage> unreadMessages = null;
        UserInfoVo user = Preferences.getMemberinfo();
        if (user != null) {
            // With stored member info, counts unread rows (status 0) sent to everyone (userId 0)
            // or to this user's UID.
            unreadMessages = new Select().from(tMessage.class).where("status = 0 and (userId = 0 or userId = ?)", user.UID).execute();
        } else {
            // Without member info only unread broadcast rows (userId 0) are considered; the
            // ordering does not change the count.
            unreadMessages = new Select().from(tMessage.class).where("userId = 0 and status = 0").orderBy("Id desc").execute();
        }
        // An empty result keeps the plain bell; the query result is read directly, so it is
        // expected to be a list, possibly empty.
        if (unreadMessages.size() > 0) {
            messageImageView.setImageResource(R.drawable.icon_bell_new);
        } else {
            messageImageView.setImageResource(R.drawable.icon_bell);
        }
    }

    /**
     * Called when the tab becomes current and at the end of onCreateView. It loads the member only
     * with a valid token, otherwise shows the guest state, then restarts the gift heartbeat from
     * the currently held data.
     */
    @Override
    public void onShow() {
        if (!AppUtils.IsValidAccessToken()) {
            showGuest();
        } else {
            getData();
        }

        // Resetting the counter lets the next heartbeat run play its full sequence before the hide
        // slide.
        showTime = 0;
        // Uses data from the previous response, because getData above answers asynchronously; the
        // new response decides again in httpListener.
        if (data != null && data.EnableAppShake) {
            giftImageView.setVisibility(View.VISIBLE);
            myHandler.sendEmptyMessage(1);
        } else {
            giftImageView.clearAnimation();
            giftImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reloads the profile after opening the imprest account or logging in, both only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 开通预付款完成通知
            case REQUEST_OPEN_IMPREST:
                // Refreshes the bell as well as the member data after the account is opened.
                if (resultCode == Activity.RESULT_OK) {
                    updateMessageImageView();
                    getData();
                }
                break;
            case REQUEST_LOGIN:
                // The host is cast to MainActivity to clear web cookies before loading the new
                // member, then the loading overlay is shown until httpListener closes it.
                if (resultCode == Activity.RESULT_OK) {
                    ((MainActivity) getActivity()).clearWebCookies();
                    getData();
                    showProgressDlg();
                }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Unregisters from the bus before the base teardown, matching the register call in onCreate.
     */
    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * Replaces the base progress dialog with the inline overlay and spinner; httpListener's
     * callbacks call closeProgressDlg to undo it.
     */
    @Override
    protected synchronized void showProgressDlg() {
        lyLoading.setVisibility(View.VISIBLE);
        whorlView.start();
    }

    /**
     * Stops the spinner, then hides the overlay.
     */
    @Override
    protected synchronized void closeProgressDlg() {
        whorlView.stop();
        lyLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends the member request with the stored access token as the session id in the query string;
     * the reply arrives in httpListener under REQUEST_USER_INFO.
     */
    private void getData() {
        app.getAppConfig();
        String url = "https://www.shop.example//AppShop/AppShopHandler.ashx?action=getMember&sessionid="
                + Preferences.getAccessToken();
        // No form parameters are posted; all input travels in the URL.
        http.post(url, REQUEST_USER_INFO, null);
        Log.i(TAG, "getMember request sent");
    }

    /**
     * Opens the customer chat built by MQIntentBuilder from the stored member info rather than the
     * loaded profile data.
     */
    private void openMQService() {
        UserInfoVo data = Preferences.getMemberinfo();

        HashMap<String, String> clientInfo = new HashMap<>();

        if (data != null) {
            clientInfo.put("name", data.realName);
        }

        // With stored member info the client name and customized id are both the member's real
        // name; without it the info map is empty and the id is null.
        Intent mqIntent = new MQIntentBuilder(getActivity())
                .setClientInfo(clientInfo)
                .setCustomizedId(data != null ? data.realName : null)
                .build();

        startActivity(mqIntent);
    }

    /**
     * Opens the account management screen with no extras.
     */
    private void test() {
        Intent intent = new Intent(getActivity(), AccountManagerActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the chat screen. With loaded member data it first sends name, avatar and grade as
     * client info, and opens the chat with the member UID as clientId.
     */
    private void openCustomerService() {
        if (data != null) {
            Map<String, String> info = new HashMap<>();
            info.put("name", data.RealName);
            info.put("avatar", data.picture);
            info.put("会员", data.GradeName);

            // The chat opens from the callback, so it starts only after client info setup
            // finishes.
            MQManager.getInstance(getActivity()).setClientInfo(info, new OnClientInfoCallback() {
                @Override
                public void onSuccess() {
                    Intent intent = new Intent(getActivity(), MQConversationActivity.class);
                    intent.putExtra("clientId", data.UID);
                    startActivity(intent);
                }

                @Override
                public void onFailure(int code, String message) {
                    // Failure opens the same chat with the same clientId, so a failed info upload
                    // does not stop the user from reaching support.
                    Intent intent = new Intent(getActivity(), MQConversationActivity.class);
                    intent.putExtra("clientId", data.UID);
                    startActivity(intent);
                }
            });
        } else {
            // Before any member data is loaded the chat opens without a clientId.
            Intent intent = new Intent(getActivity(), MQConversationActivity.class);
            startActivity(intent);
        }


    }

    private void showUser() {
    }

    /**
     * 游客状态
     */
    private void showGuest() {
        // Resets the header and badges to logged-out defaults; the name field shows the
        // click-to-login text, and tapping it goes to the login screen through the name and avatar
        // case.
        userPicture.setImageResource(R.drawable.default_avatar);
        userNameTextView.setText(R.string.click_to_login);
        gradeTextView.setText("未知");
        pointsTextView.setText("积分：0");
        userImprestTextView.setText("您还未开启预付款账号");
        waitForPayCountTextView.setText("0");
        waitForPayCountTextView.setVisibility(View.INVISIBLE);
        waitForSendCountTextView.setVisibility(View.INVISIBLE);
        waitForFinishedCountTextView.setVisibility(View.INVISIBLE);
        userCouponsCountTextView.setText("");

        myPrizeCountTextView.setText("");
    }

    /**
     * Asks for confirmation before logging out. Cancel just closes the dialog, and the dialog
     * cannot be dismissed by back or an outside tap.
     */
    private void logout() {
        Dialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.dialog_content_sign_out))
                .setPositiveButton(R.string.button_title_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout is done locally by storing the default token and clearing member
                        // info; no logout request is sent from here.
                        Preferences.setAccessToken(AppUtils.DEFAULT_ACCESS_TOKEN);
                        Preferences.setMemberinfo(null);
                        isLoaded = false;
                        ((MainActivity) getActivity()).clearWebCookies();
                        Preferences.setCertCount(0);
                        // Posted last so subscribers, including this fragment's onEvent which
                        // shows the guest view, see the cleared token and member info.
                        eventBus.post(new LoginStatusChangedEvent(false));
                    }
                })
                .setNegativeButton(getString(R.string.button_title_cancel), null)
                .create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * 礼物图标的心跳动画
     */
    private void playHeartbeatAnimation() {
        // First beat: grows the icon to 1.5 times about its centre and fades it to 0.4 alpha over
        // 200 ms, speeding up.
        final AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.4f);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(200);
        animationSet.setInterpolator(new AccelerateInterpolator());
        // Fill-after holds the enlarged, faded state until onAnimationEnd starts the return phase,
        // so there is no snap back between phases.
        animationSet.setFillAfter(true);

        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Second beat: returns from 1.5 to 1.0 scale and from 0.4 to full alpha over 600
                // ms, slowing down, making a 800 ms beat in total.
                AnimationSet animationSet = new AnimationSet(true);

                ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(scaleAnimation);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 1.0f);
                animationSet.addAnimation(alphaAnimation);
                animationSet.setDuration(600);
                animationSet.setInterpolator(new DecelerateInterpolator());

                // No fill-after here, so the icon rests at its normal size and opacity after the
                // beat.
                animationSet.setFillAfter(false);
                giftImageView.startAnimation(animationSet);
            }
        });

        giftImageView.startAnimation(animationSet);
    }

    /**
     * Slides the gift icon right by 60% of its own width over 500 ms; fill-after keeps it there
     * until a later animation replaces it.
     */
    private void hideAnimation() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
        giftImageView.startAnimation(animation);
    }

    /**
     * Counts heartbeat repeats in the current run; reset in onShow and read by myHandler.
     */
    private int showTime = 0;

    /**
     * Refreshes the bell when the tab is shown again, since messages may have arrived while it was
     * hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            updateMessageImageView();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Drives the gift sequence: message 1 plays one heartbeat and schedules the next, message 2
     * plays the hide slide.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    playHeartbeatAnimation();
                    // Starting from showTime 0, values 0 through 3 reschedule message 1 a second
                    // later, so five beats play about a second apart, then message 2 follows a
                    // second after the fifth.
                    if (showTime < 4) {
                        myHandler.sendEmptyMessageDelayed(1, 1000);
                        showTime++;
                    } else {
                        // showTime is not advanced past 4 here, so further message 1 sends before
                        // the next onShow play one beat each, followed by the hide slide.
                        myHandler.sendEmptyMessageDelayed(2, 1000);
                    }
                    break;

                case 2:
                    hideAnimation();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Inflates the tab, binds views and click targets, creates the HTTP helper and refresh
     * listener, and only then calls onShow, because onShow may use every view and send a request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_user_center, container, false);

        userNameTextView = (TextView) v.findViewById(R.id.nameTextView);
        userNameTextView.setOnClickListener(onClickListener);
        myCanvasserView = (LinearLayout) v.findViewById(R.id.myCanvasserView);
        myCommissionView = v.findViewById(R.id.myCommissionView);
        waitForPayCountTextView = (TextView) v.findViewById(R.id.waittingForCommentCountTextView);
        waitForSendCountTextView = (TextView) v.findViewById(R.id.waittingForSendCountTextView);
        waitForFinishedCountTextView = (TextView) v.findViewById(R.id.waittingForFinishedCountTextView);
        userImprestTextView = (TextView) v.findViewById(R.id.userImprestTextView);

        gradeTextView = (TextView) v.findViewById(R.id.gradeTextView);
        pointsTextView = (TextView) v.findViewById(R.id.pointsTextView);
        tvGroupCount = (TextView) v.findViewById(R.id.myHotGroupText);
        pointsTextView.setOnClickListener(onClickListener);
        userPicture = (RoundedImageView) v.findViewById(R.id.imgAvatar);
        messageImageView = (ImageView) v.findViewById(R.id.messageImageView);
        layoutBindEmailOrMobile = (LinearLayout) v.findViewById(R.id.layout_bind_email_or_mobile);
        layoutBindEmailOrMobile.setOnClickListener(onClickListener);
        messageImageView.setOnClickListener(onClickListener);
        userPicture.setOnClickListener(onClickListener);
        userCouponsCountTextView = (TextView) v.findViewById(R.id.userCouponsCountTextView);
        myPrizeCountTextView = (TextView) v.findViewById(R.id.prizeCountTextView);

        giftImageView = (ImageView) v.findViewById(R.id.giftImageView);
        giftImageView.setOnClickListener(onClickListener);

        lyLoading = v.findViewById(R.id.lyLoading);
        // Hidden at start so nothing shows until showProgressDlg is called.
        lyLoading.setVisibility(View.INVISIBLE);

        /* 订单 */
        v.findViewById(R.id.waittingForPayView).setOnClickListener(onClickListener);
        v.findViewById(R.id.waittingForSendView).setOnClickListener(onClickListener);
        v.findViewById(R.id.waittingForReceiveView).setOnClickListener(onClickListener);
        v.findViewById(R.id.waittingForCommentView).setOnClickListener(onClickListener);
        v.findViewById(R.id.img_warning_close).setOnClickListener(onClickListener);

        v.findViewById(R.id.myCouponsView).setOnClickListener(onClickListener);
        v.findViewById(R.id.myCashTicketView).setOnClickListener(onClickListener);
        v.findViewById(R.id.myPrizeView).setOnClickListener(onClickListener);
        v.findViewById(R.id.myRefundApplyView).setOnClickListener(onClickListener);
        v.findViewById(R.id.myReturnApplyView).setOnClickListener(onClickListener);
        v.findViewById(R.id.myFavoriteView).setOnClickListener(onClickListener);
        v.findViewById(R.id.myConsultView).setOnClickListener(onClickListener);
        v.findViewById(R.id.myProfileView).setOnClickListener(onClickListener);
        v.findViewById(R.id.myImprestAccountView).setOnClickListener(onClickListener);
        v.findViewById(R.id.myCanvasserView).setOnClickListener(onClickListener);
        v.findViewById(R.id.myCommissionView).setOnClickListener(onClickListener);
        v.findViewById(R.id.myAddressView).setOnClickListener(onClickListener);
        v.findViewById(R.id.aboutView).setOnClickListener(onClickListener);
        v.findViewById(R.id.myCustomerServiceView).setOnClickListener(onClickListener);
        v.findViewById(R.id.myAccountView).setOnClickListener(onClickListener);
        v.findViewById(R.id.myHotGroupView).setOnClickListener(onClickListener);

        // The support icon is hidden when the service is not supported, yet its click listener is
        // still set below.
        if (!Preferences.isSupportMQServcie()) {
            v.findViewById(R.id.img_mq_service).setVisibility(View.GONE);
        }
        v.findViewById(R.id.img_mq_service).setOnClickListener(onClickListener);


        exitButton = (Button) v.findViewById(R.id.btnExitApp);
        exitButton.setOnClickListener(onClickListener);

        // The spinner is looked up inside the overlay, not in the root view.
        if (lyLoading != null) {
            whorlView = (WhorlView) lyLoading.findViewById(R.id.whorl2);
        }

        // Created before onShow below, since onShow calls getData, which posts through this
        // helper.
        http = new HttpUtil(getActivity(), httpListener);

        scrollView = (ZoomHeaderScrollView) v.findViewById(R.id.pull_refresh_scrollview);
           // Only onRefresh reacts; the scroll position callbacks are left empty.
           scrollView.setScrollPullListener(new PullScrollListener() {

            @Override
            public void onTop(int t) {
            }

            @Override
            public void onStop(int position) {
            }

            @Override
            public void onScroll(ViewGroup view, int l, int t, int oldl, int oldt) {
            }

            @Override
            public void onRefresh() {
                updateMessageImageView();
                // A guest gets the login prompt and the refresh is ended at once, because no
                // request is sent whose callback would end it.
                if (!AppUtils.IsValidAccessToken()) {
                    showToast(R.string.toast_login_prompts);
                    scrollView.onRefreshComplete();
                } else {
                    getData();
                }
            }

            @Override
            public void onBottom(int t) {
            }

            @Override
            public void outTop(int t) {
            }

            @Override
            public void outBottom(int t) {
            }
        });

        // First load: shows the guest state or requests the member, and sets the gift icon.
        onShow();

        // Sets the bell from local messages so the icon is right before any message event arrives.
        updateMessageImageView();

        return v;
    }

}
