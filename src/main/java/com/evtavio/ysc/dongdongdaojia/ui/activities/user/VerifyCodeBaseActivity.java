/*
 * Shares the code-then-submit flow between the rebind check and password reset screens. Subclasses
 * pass their layout through the constructor and fill in submit and onSubmitted. onClick maps the
 * code button to submit(false) and the submit button to submit(true), and post sends the named
 * action behind a progress dialog. onHttpSuccess parses the reply: a failure shows its message, a
 * successful code request starts a 120-second countdown on the code button through msgHandler, and
 * any other successful request calls onSubmitted.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.OperationResultVo;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenuAndNet;

import java.util.Map;

/**
 * 收验证码再提交的页面（验证原手机或原邮箱、找回密码）的共同部分：获取验证码按钮的倒计时、请求与结果
 */
abstract class VerifyCodeBaseActivity extends BaseActivityWithMenuAndNet {
    /**
     * Every subclass uses this for the code request; onHttpSuccess treats every other request code
     * as the final submit.
     */
    static final int REQUEST_GET_VERITY_CODE = 1000;
    /**
     * Set by the subclass constructor and used in onCreate, so each subclass brings its own layout
     * carrying the shared view ids.
     */
    private final int layout;
    /**
     * Seconds left before the code button is enabled again: 120 when the countdown starts, lowered
     * by one per message.
     */
    private int tickCount;
    private Button getVerifyCodeButton;

    /**
     * Each message lowers tickCount and posts the next one a second later until zero re-enables
     * the button; starting from 120 it shows 119S at once, 0S after 119 seconds, and is enabled at
     * 120 seconds.
     */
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

    VerifyCodeBaseActivity(int layout) {
        this.layout = layout;
    }

    /** 取验证码（submit为false）或提交，先检查输入 */
    protected abstract void submit(boolean submit);

    /** 提交成功后 */
    protected abstract void onSubmitted();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown messages so the handler does not touch the button after the
        // screen is gone.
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

    void post(String action, int requestCode, Map<String, String> params) {
        app.getAppConfig();
        http.post("http://www.shop.example/" + "/AppShop/AppShopHandler.ashx?action=" + action, requestCode, params);
        // The dialog is closed by whichever of success, timeout or failure arrives for the
        // request.
        showProgressDlg();
    }

    String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    void error(int id, String msg) {
        EditText editText = (EditText) findViewById(id);
        editText.requestFocus();
        // Focus comes first so the error popup appears on the field the user must fix.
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
    protected void onHttpSuccess(int requestCode, String content) {
        closeProgressDlg();
        try {
            OperationResultVo ret = DataParser.getOperationResultVo(content);
            if (!ret.Success) {
                showToast(ret.Message);
            } else if (requestCode == REQUEST_GET_VERITY_CODE) {
                // The button stays disabled until the handler's countdown reaches zero, so no
                // second code can be requested before then.
                getVerifyCodeButton.setEnabled(false);
                tickCount = 120;
                msgHandler.sendEmptyMessage(0);
            } else {
                onSubmitted();
            }
        } catch (HiDataException ex) {
            // HiDataException carries a message for the user; any other exception is only printed,
            // with no toast.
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
