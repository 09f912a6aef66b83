/*
 * Shows the member's advance-payment balances and opens web pages for withdrawing or topping up
 * that balance. initViews wires the buttons and looks up the views. initData posts an AdvanceInfo
 * request carrying the session token. onHttpSuccess parses the reply and writes three amounts,
 * each formatted to two decimals, into the TextViews that initViews looked up, so those lookups
 * must be done before a response arrives. A progress dialog is shown when the request is posted,
 * and the success, timeout and failure callbacks each close it.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.BalanceVo;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.WebViewActivity;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenuAndNet;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 预付款
 */
public class MyImprestActivity extends BaseActivityWithMenuAndNet {

    /**
     * 获取数据请求
     */
    private static int REQUEST_GET_DATA = 100;

    /**
     * Total, usable and frozen amounts, filled only by onHttpSuccess; they stay null until
     * initViews runs.
     */
    private TextView totalBalanceTextView, balanceTextView, frozenFundTextView;
    /**
     * The two views share one visibility: initViews copies amountView's state onto withdrawView.
     */
    private View amountView, withdrawView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_my_imprest);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id, and any id not listed here does nothing.
        switch (v.getId()) {
            case R.id.imgBack:
                this.finish();
                break;
            case R.id.imgMore:
                showMenu(v);
                break;
            case R.id.balanceDetailTextView:
                showDetail();
                break;
            case R.id.withdrawTextView:
                goWebType(0);
                break;
            case R.id.depositTextView:
                goWebType(1);
                break;
        }
    }

    /**
     * webType 0 opens the withdrawal page and 1 opens the recharge page; any other value starts
     * WebViewActivity with an empty title and URL.
     */
    private void goWebType(int webType) {
        // Without a valid access token, only a login-prompt toast is shown and no page is opened.
        if (AppUtils.IsValidAccessToken()) {
            String webTitle = "";
            String webUrl = "";
            Intent intent = new Intent(MyImprestActivity.this, WebViewActivity.class);
            switch (webType) {
                case 0:
                    webTitle = "预付款提现";
                    app.getAppConfig();
                    // The session token is appended as the sessionid query parameter so the page
                    // is tied to the signed-in member.
                    webUrl = "https://www.mall.example/" + "/AppShop/RequestBalanceDraw.aspx?sessionid=" + Preferences.getAccessToken();
                    break;
                case 1:
                    webTitle = "预付款充值";
                    app.getAppConfig();
                    webUrl = "https://www.mall.example/" + "/AppShop/RechargeRequest.aspx?sessionid=" + Preferences.getAccessToken();
                    break;
            }
            // Title and URL are handed to WebViewActivity under the keys webTitle and webUrl.
            intent.putExtra("webTitle", webTitle);
            intent.putExtra("webUrl", webUrl);
            startActivity(intent);
        } else {
            showToast(R.string.toast_login_prompts);
        }
    }


    private void showDetail() {
        Intent intent = new Intent(MyImprestActivity.this, ImprestDetailActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.imgMore).setOnClickListener(this);
        findViewById(R.id.balanceDetailTextView).setOnClickListener(this);
        findViewById(R.id.withdrawTextView).setOnClickListener(this);
        findViewById(R.id.depositTextView).setOnClickListener(this);
        totalBalanceTextView = (TextView) findViewById(R.id.totalBalanceTextView);
        balanceTextView = (TextView) findViewById(R.id.balanceTextView);
        frozenFundTextView = (TextView) findViewById(R.id.frozenFundTextView);
        amountView = findViewById(R.id.amountView);
        withdrawView = findViewById(R.id.withdrawView);
        // The amount area is shown only when the stored member info has EnableBulkPaymentAdvance
        // set; otherwise it is GONE and takes no space.
        amountView.setVisibility(Preferences.getMemberinfo().EnableBulkPaymentAdvance ? View.VISIBLE : View.GONE);
        // Copying the visibility keeps the withdraw area shown or hidden together with the amount
        // area.
        withdrawView.setVisibility(amountView.getVisibility());
    }

    @Override
    protected void initData() {
        this.getData();
    }

    private void getData() {
        app.getAppConfig();
        String url = "https://www.mall.example/"
                + "/AppShop/AppShopHandler.ashx?action=AdvanceInfo";
        Map<String, String> params = new HashMap<String, String>();
        // The server identifies the member by this SessionID form field.
        params.put("SessionID", Preferences.getAccessToken());
        // REQUEST_GET_DATA tags the request; the callbacks here ignore the code because this
        // screen sends only one kind of request.
        http.post(url, REQUEST_GET_DATA, params);
        showProgressDlg();
    }

    @Override
    protected void onHttpSuccess(int RequestCode, String content) {
        try {
            // The dialog is closed before parsing, so a parse error still leaves the screen
            // usable.
            closeProgressDlg();
            BalanceVo data = DataParser.getUserBalance(content);
            // For example, Balance "1234.5" becomes "¥1234.50"; a non-numeric string throws
            // NumberFormatException, which reaches the generic catch below and is shown as a
            // toast.
            totalBalanceTextView.setText("¥" + String.format("%.2f", Double.parseDouble(data.Balance)));
            // Unlike the other two amounts, the usable balance is written without the ¥ prefix.
            balanceTextView.setText(String.format("%.2f", Double.parseDouble(data.UsableBalance())));
            frozenFundTextView.setText("¥" + String.format("%.2f", Double.parseDouble(data.RequestBalance)));
        } catch (HiDataException hiDataEx) {
            // Server-side errors carry their own message, which is toasted as is.
            showToast(hiDataEx.Message);
        } catch (Exception ex) {
            showToast(ex.getMessage());
        }
    }


    @Override
    protected void onHttpTimeout(int RequestCode) {
        closeProgressDlg();
        showToast(R.string.request_time_out);
    }

    @Override
    protected void onHttpFailed(int RequestCode, int ErrorCode, String ErrorMsg) {
        closeProgressDlg();
        showToast(ErrorMsg);
    }

}
