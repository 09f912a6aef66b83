package com.evtavio.ysc.dongdongdaojia.ui.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.OperationResultVo;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenuAndNet;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改绑定前，用验证码验证原手机或原邮箱，通过后进入绑定新手机或新邮箱
 */
public class AccountReBindVerifyOldEmailAndPhoneActivity extends BaseActivityWithMenuAndNet {
    private static final int REQUEST_GET_VERITY_CODE = 1000;
    private static final int REQUEST_CHECK_VERITY_CODE = 1001;
    private static final int REQUEST_REBIND = 1002;
    private int bindType = 1;   //1表示手机，否则表示邮箱
    private String account;
    private int tickCount;
    private Button getVerifyCodeButton;

    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (tickCount > 0) {
                tickCount--;
                getVerifyCodeButton.setText("获取验证码(" + tickCount + "S)");
                msgHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                getVerifyCodeButton.setText("获取验证码");
                getVerifyCodeButton.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_re_bind_verify_old_email_and_phone);
    }

    @Override
    protected void onDestroy() {
        msgHandler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("value", account);
        app.getAppConfig();
        String url = "http://www.shop.example/" + "/AppShop/AppShopHandler.ashx?action=";
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgMore:
                showMenu(v);
                break;
            case R.id.getVerifyCodeButton:
                http.post(url + "VerficationPhoneOrEmailNoValid", REQUEST_GET_VERITY_CODE, params);
                showProgressDlg();
                break;
            case R.id.submitButton:
                EditText codeEditText = (EditText) findViewById(R.id.etRegVerifyCode);
                String code = codeEditText.getText().toString().trim();
                if (code.isEmpty()) {
                    codeEditText.requestFocus();
                    codeEditText.setError("验证码不能为空");
                    return;
                }
                params.put("SessionID", Preferences.getAccessToken());
                params.put("verifyCode", code);
                http.post(url + "CheckPhoneOrEmailVerifyCode", REQUEST_CHECK_VERITY_CODE, params);
                showProgressDlg();
                break;
        }
    }

    @Override
    protected void initViews() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.imgMore).setOnClickListener(this);
        findViewById(R.id.submitButton).setOnClickListener(this);
        getVerifyCodeButton = (Button) findViewById(R.id.getVerifyCodeButton);
        getVerifyCodeButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        bindType = getIntent().getIntExtra(AccountBindEmailActivity.INTENT_PARAM_TYPE, 1);
        account = getIntent().getStringExtra("account");
        // 手机显示为138****1234，邮箱显示为a****@163.com
        int at = account.indexOf('@');
        String shown = at > 0 ? account.charAt(0) + "****" + account.substring(at)
                : account.length() >= 11 ? account.substring(0, 3) + "****" + account.substring(7) : account;
        ((TextView) findViewById(R.id.tvTitle)).setText(bindType == 1 ? "验证原手机" : "验证原邮箱");
        ((TextView) findViewById(R.id.accountTextView)).setText((bindType == 1 ? "原手机：" : "原邮箱：") + shown);
    }

    @Override
    protected void onHttpSuccess(int requestCode, String content) {
        closeProgressDlg();
        try {
            OperationResultVo ret = DataParser.getOperationResult1(content);
            if (!ret.Success) {
                showToast(ret.Message);
            } else if (requestCode == REQUEST_GET_VERITY_CODE) {
                getVerifyCodeButton.setEnabled(false);
                tickCount = 120;
                msgHandler.sendEmptyMessage(0);
            } else {
                Intent intent = new Intent(this, AccountBindEmailActivity.class);
                intent.putExtra(AccountBindEmailActivity.INTENT_PARAM_TYPE, bindType);
                intent.putExtra(AccountBindEmailActivity.INTENT_PARAM_OPERATION_TYPE, 2);
                startActivityForResult(intent, REQUEST_REBIND);
            }
        } catch (HiDataException ex) {
            showToast(ex.Message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_REBIND && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onHttpTimeout(int requestCode) {
        showToast(R.string.oper_time_out);
        closeProgressDlg();
    }

    @Override
    protected void onHttpFailed(int requestCode, int errorCode, String errorMsg) {
        showToast(errorMsg);
        closeProgressDlg();
    }
}
