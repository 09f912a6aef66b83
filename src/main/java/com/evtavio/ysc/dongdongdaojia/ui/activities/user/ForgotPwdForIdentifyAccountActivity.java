package com.evtavio.ysc.dongdongdaojia.ui.activities.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.OperationResultVo;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenuAndNet;
import com.evtavio.ysc.dongdongdaojia.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码：用绑定的手机或邮箱收取验证码，验证后设置新的登录密码
 */
public class ForgotPwdForIdentifyAccountActivity extends BaseActivityWithMenuAndNet {
    private static final int REQUEST_GET_VERITY_CODE = 1000;
    private static final int REQUEST_RESET_PASSWORD = 1001;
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
        setContentView(R.layout.activity_forgot_pwd_for_identify_account);
    }

    @Override
    protected void onDestroy() {
        msgHandler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgMore:
                showMenu(v);
                break;
            case R.id.getVerifyCodeButton:
                submit(false);
                break;
            case R.id.submitButton:
                submit(true);
                break;
        }
    }

    /** 取验证码（reset为false）或重置密码，先检查输入 */
    private void submit(boolean reset) {
        Map<String, String> params = new HashMap<String, String>();
        String account = text(R.id.accountEditText);
        if (!StringUtil.isMobileNo(account) && !StringUtil.isEmail(account)) {
            error(R.id.accountEditText, "请输入正确的手机号或邮箱");
            return;
        }
        params.put("value", account);
        app.getAppConfig();
        String url = "http://www.shop.example/" + "/AppShop/AppShopHandler.ashx?action=";
        if (!reset) {
            http.post(url + "VerficationPhoneOrEmailNoValid", REQUEST_GET_VERITY_CODE, params);
            showProgressDlg();
            return;
        }
        String code = text(R.id.etRegVerifyCode);
        String pwd = text(R.id.passWordEditText);
        if (code.isEmpty()) {
            error(R.id.etRegVerifyCode, "验证码不能为空");
        } else if (pwd.isEmpty()) {
            error(R.id.passWordEditText, getString(R.string.code_user_login_pwd_error));
        } else if (!pwd.equals(text(R.id.passWordAgainEditText))) {
            error(R.id.passWordAgainEditText, getString(R.string.code_user_login_pwd_error1));
        } else {
            params.put("verifyCode", code);
            params.put("password", pwd);
            http.post(url + "ResetPasswordByVerifyCode", REQUEST_RESET_PASSWORD, params);
            showProgressDlg();
        }
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void error(int id, String msg) {
        EditText editText = (EditText) findViewById(id);
        editText.requestFocus();
        editText.setError(msg);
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
        ((TextView) findViewById(R.id.tvTitle)).setText("找回密码");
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
                showToast("密码已重置，请用新密码登录");
                finish();
            }
        } catch (HiDataException ex) {
            showToast(ex.Message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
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
