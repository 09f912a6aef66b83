/*
 * Shows the logged-in user's bound phone and email in masked form, and opens the screens that bind
 * them, change passwords or edit the profile. initData clears both values and posts the session
 * token. onHttpSuccess parses the JSON reply. It either records an error flag and message, or
 * stores the email and phone and calls updateUI. Bind clicks open AccountBindEmailActivity when
 * nothing is bound, otherwise AccountReBindVerifyOldEmailAndPhoneActivity with the current value.
 * Both are started for a result, and a RESULT_OK return triggers getData again. Logout, once
 * confirmed, clears the local session state, sends a logout request, posts a login-status event
 * and closes.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.user;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.entities.AppConfig;
import com.evtavio.ysc.dongdongdaojia.events.LoginStatusChangedEvent;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.WebViewActivity;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenuAndNet;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;
import com.evtavio.ysc.dongdongdaojia.utils.HttpAndWebCookieManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 账户管理界面.
 */
public class AccountManagerActivity extends BaseActivityWithMenuAndNet {
    //是否开通余额
    public static final String INTENT_PARAM_IS_OPEN_BALANCE = "INTENT_PARAM_IS_OPEN_BALANCE";
    //是否设置交易密码
    public static final String INTENT_PARAM_IS_SET_TRADEPASSWORD = "INTENT_PARAM_IS_SET_TRADEPASSWORD";
    /**
     * 1000 tags both child bind screens in onActivityResult. 5000 tags the fetch of email and
     * phone in onHttpSuccess.
     */
    private static final int REQUEST_BIND_BACK = 1000;
    private static final int REQUEST_GET_EMAIL_AND_MOBILE = 5000;
    /**
     * Both start as empty strings in initData. They stay empty until a successful fetch, so bind
     * clicks before then, or after a failed fetch, go to the first-bind screen.
     */
    private String accountMobile;//绑定的手机号码
    private String accountEmail;//绑定的邮箱
    /**
     * Set to true by onHttpSuccess when the reply's Status is false. While it is true, both bind
     * clicks only show errorMsg.
     */
    private boolean hasError = false;//是否有错误
    private String errorMsg = "";

    private TextView mobileTextView;
    private TextView mobileHintTextView;
    private TextView emailTextView;
    private TextView emailHintTextView;
    /**
     * Read from the intent in initViews. It shows or hides the trade-password row and chooses that
     * row's URL.
     */
    private boolean isOpenBalance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                this.finish();
                break;
            case R.id.imgMore:
                this.showMenu(v);
                break;
            case R.id.bindMobileItem:
                bindMobile();
                break;
            case R.id.bindEmailItem:
                bindEmail();
                break;
            case R.id.modifyPwdItem:
                Intent pwdIntent = new Intent(this, WebViewActivity.class);
                pwdIntent.putExtra("webUrl",
                        app.getAppConfig().getModifyPwd());
                startActivity(pwdIntent);
                break;
            case R.id.modifyTradePWD://设置或修改交易密码
                // When the balance is open but no trade password is set, the open-balance page is
                // used; otherwise the modify page is. With the balance closed the row is GONE, so
                // this case cannot be clicked.
                String tradePwdUrl = isOpenBalance && !getIntent().getBooleanExtra(INTENT_PARAM_IS_SET_TRADEPASSWORD, false)
                        ? AppConfig.getOpenBalance() : AppConfig.getModifyTraderPWD();
                Intent tradePwdIntent = new Intent(this, WebViewActivity.class);
                tradePwdIntent.putExtra("webUrl", tradePwdUrl);
                startActivity(tradePwdIntent);
                break;
            case R.id.modifyUserInfo://修改用户信息
                Intent infoIntent = new Intent(this,WebViewActivity.class);
                infoIntent.putExtra("webUrl",
                        app.getAppConfig().getModifyUserInfo());
                startActivity(infoIntent);
                break;
            case R.id.logoutButton:
                logout();
                break;
            default:
                break;
        }
    }

    /**
     * Nothing is cleared until OK is pressed. setCancelable(false) stops the back key from
     * dismissing the dialog, so the user must choose a button.
     */
    private void logout() {
        Dialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.dialog_content_sign_out))
                .setPositiveButton(R.string.button_title_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resets the token to the default, so later requests no longer carry this
                        // session.
                        Preferences.setAccessToken(AppUtils.DEFAULT_ACCESS_TOKEN);
                        Preferences.setMemberinfo(null);
                        //退出时，清除cookie
                        HttpAndWebCookieManager.getInstance().initWebCookieManager((Application) getApplicationContext())
                                .removeAllCookies();
                        //退出清除缓存所值的购物车数量
                        Preferences.setCertCount(0);
                        String logoutUrl = "http://www.shop.example/" + "/appshop/appshophandler.ashx?action=logout";
                        // Request code 0 matches no branch in onHttpSuccess, so the reply is
                        // ignored. The activity closes without waiting for it.
                        http.get(logoutUrl, 0, -1);
                        // Tells other subscribers the login state changed, since this screen
                        // finishes right after.
                        eventBus.post(new LoginStatusChangedEvent(false, false));
                        AccountManagerActivity.this.finish();
                    }
                }).setNegativeButton(getString(R.string.button_title_cancel), null).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void bindMobile() {//绑定或修改手机
        if(hasError){
            showToast(errorMsg);
        }else {
            // Any value shorter than 11 characters counts as unbound here. For example, "1381234"
            // (7 characters) opens the first-bind screen, while an 11-digit number opens the
            // rebind check with that number as "account".
            if (accountMobile == null || accountMobile.isEmpty() || accountMobile.length()<11) {
                Intent intent = new Intent(this, AccountBindEmailActivity.class);
                // Only the type is passed, so the bind screen's operation type falls back to 1,
                // the first-binding title and hint.
                intent.putExtra(AccountBindEmailActivity.INTENT_PARAM_TYPE, 1);
                startActivityForResult(intent, REQUEST_BIND_BACK);
            } else {
                Intent intent = new Intent(this, AccountReBindVerifyOldEmailAndPhoneActivity.class);
                intent.putExtra(AccountBindEmailActivity.INTENT_PARAM_TYPE, 1);
                intent.putExtra("account", accountMobile);
                startActivityForResult(intent, REQUEST_BIND_BACK);
            }
        }
    }

    private void bindEmail() {//绑定或修改邮箱
        if(hasError){
            showToast(errorMsg);
        }else {
            // Any non-empty email counts as bound and goes to the rebind check.
            if (accountEmail == null || accountEmail.isEmpty()) {
                Intent intent = new Intent(this, AccountBindEmailActivity.class);
                intent.putExtra(AccountBindEmailActivity.INTENT_PARAM_TYPE, 2);
                startActivityForResult(intent, REQUEST_BIND_BACK);
            } else {
                Intent intent = new Intent(this, AccountReBindVerifyOldEmailAndPhoneActivity.class);
                intent.putExtra(AccountBindEmailActivity.INTENT_PARAM_TYPE, 2);
                intent.putExtra("account", accountEmail);
                startActivityForResult(intent, REQUEST_BIND_BACK);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from a bind screen reloads. Cancelling leaves the shown values
        // unchanged.
        if (RESULT_OK == resultCode) {
            if (REQUEST_BIND_BACK == requestCode) {
                getData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateUI()
    {
        if(accountEmail.isEmpty())
        {
            emailHintTextView.setText(R.string.lbl_unbind_email);
        }
        else
        {
            //abc****@163.com
            String name=accountEmail.substring(0,accountEmail.indexOf("@"));
            if(name.length()>4) {
                emailTextView.setText(accountEmail.replace(name, name.substring(0, name.length() - 4) + "****"));
            }
            else
            {
                emailTextView.setText(accountEmail.replace(name, "****".substring(0, name.length())));
            }
            emailHintTextView.setText(R.string.lbl_bind_email);
        }

        // A phone of 7 or more characters keeps its first 3 characters and everything from index
        // 7. For example, "13812345678" shows "138****5678".
        if(accountMobile.length()<7)
        {
            mobileHintTextView.setText(R.string.lbl_unbind_mbile);
        }
        else
        {
            mobileTextView.setText(accountMobile.substring(0,3)+"****"+accountMobile.substring(7));
            mobileHintTextView.setText(R.string.lbl_bind_mbile);
        }
    }

    /**
     * Posts only the session token. The reply is handled in onHttpSuccess under
     * REQUEST_GET_EMAIL_AND_MOBILE.
     */
    private void getData() {
        app.getAppConfig();
        String url = new StringBuilder().append("https://www.shop.example/")
                .append("/AppShop/AppShopHandler.ashx?action=GetCellPhoneAndEmail")
                .toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("SessionID", Preferences.getAccessToken());
        http.post(url, REQUEST_GET_EMAIL_AND_MOBILE, params);
        showProgressDlg();
    }

    @Override
    protected void initViews() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.imgMore).setOnClickListener(this);
        findViewById(R.id.logoutButton).setOnClickListener(this);
        findViewById(R.id.bindMobileItem).setOnClickListener(this);
        findViewById(R.id.bindEmailItem).setOnClickListener(this);
        findViewById(R.id.modifyPwdItem).setOnClickListener(this);
        findViewById(R.id.modifyTradePWD).setOnClickListener(this);
        findViewById(R.id.modifyUserInfo).setOnClickListener(this);

        mobileTextView = (TextView) findViewById(R.id.mobileTextView);
        mobileHintTextView = (TextView) findViewById(R.id.mobileHintTextView);
        emailTextView = (TextView) findViewById(R.id.emailTextView);
        emailHintTextView = (TextView) findViewById(R.id.emailHintTextView);
        isOpenBalance = getIntent().getBooleanExtra(INTENT_PARAM_IS_OPEN_BALANCE, false);
        //设置交易密码的标题
        TextView modifyTradePwdTitle = (TextView)findViewById(R.id.modifyTradePwdTitle);
        // The title reads "set" when the trade-password extra is false or missing, and "modify"
        // when it is true.
        modifyTradePwdTitle.setText(!getIntent().getBooleanExtra(INTENT_PARAM_IS_SET_TRADEPASSWORD, false)?"设置交易密码":"修改交易密码");
        findViewById(R.id.modifyTradePWD).setVisibility(isOpenBalance?View.VISIBLE:View.GONE);
    }

    @Override
    protected void initData() {
        accountEmail = "";
        accountMobile = "";
        getData();
    }

    @Override
    protected void onHttpSuccess(int requestCode, String content) {
        closeProgressDlg();
        if (REQUEST_GET_EMAIL_AND_MOBILE == requestCode) {
            JSONTokener parser = new JSONTokener(content);
            try {
                JSONObject json = (JSONObject) parser.nextValue();

                // Status is read from the Result object, trimmed and compared case-insensitively.
                // The error text comes from the top-level Msg. A reply without Result throws a
                // JSONException, which is only logged.
                if (json.getJSONObject("Result").optString("Status").trim().equalsIgnoreCase("false")) {
                    hasError = true;
                    errorMsg = json.optString("Msg");
                } else {
                    // optString returns an empty string for a missing key, so updateUI then shows
                    // the unbound hints.
                    accountEmail = json.getJSONObject("Result").optString("email");
                    accountMobile = json.getJSONObject("Result").optString("cellphone");
                    updateUI();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onHttpTimeout(int requestCode) {
        // Timeout and failure only report and close the dialog. Both values stay empty, so bind
        // clicks treat the account as unbound.
        showToast(R.string.oper_time_out);
        closeProgressDlg();
    }

    @Override
    protected void onHttpFailed(int requestCode, int errorCode, String errorMsg) {
        showToast(errorMsg);
        closeProgressDlg();
    }
}
