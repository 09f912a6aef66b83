/*
 * Lets the user bind or rebind either a mobile number or an email through one input field, with
 * the mode read from intent extras in initData. That mode decides the title, hint and keyboard,
 * and whether input is checked as a phone number or an email. The get-code button validates the
 * field and posts it to request a verification code. A successful reply disables the button and
 * starts a 120-second countdown, which msgHandler drives by re-posting MSG_TICK every second.
 * Submit validates both fields, then posts the value, the code and the session token. On success
 * it returns RESULT_OK to the caller and closes.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.OperationResultVo;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenuAndNet;
import com.evtavio.ysc.dongdongdaojia.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class AccountBindEmailActivity extends BaseActivityWithMenuAndNet {
    /**
     * Intent extra keys read in initData. Each defaults to 1 when absent, so a caller passing
     * neither gets a first-time phone binding.
     */
    public static final String INTENT_PARAM_TYPE = "bind_type";
    public static final String INTENT_PARAM_OPERATION_TYPE = "oper_type";
    /**
     * Request codes passed with each post so onHttpSuccess can tell the code request from the bind
     * request.
     */
    private static final int REQUEST_GET_VERITY_CODE = 1000;
    private static final int REQUEST_BIND_EMAIL_OR_MOBILE = 1001;
    private static final int MSG_TICK=5000;

    /**
     * Besides the labels set in initData, this value picks the validator in both submit and
     * getVerifyCode.
     */
    private int bindType = 1;   //1表示手机，否则表示邮箱
    private int operaType = 1;    //1表示第一次绑定，否则为修改绑定
    /**
     * Seconds left in the countdown. It is reset to 120 on each successful code request and
     * lowered by one per tick.
     */
    private int tickCount=120;
    /**
     * Kept as a field so the countdown handler and onHttpSuccess can change its label and enabled
     * state.
     */
    private Button getVerifyCodeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_bind_email);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.imgBack:
                this.finish();
                break;
            case R.id.imgMore:
                this.showMenu(v);
                break;
            case R.id.getVerifyCodeButton:
                getVerifyCode();
                break;
            case R.id.submitButton:
                submit();
                break;
        default:
            break;
        }
    }

    /**
     * The account field is checked before the code field, and each failure returns before any
     * request is sent. Only one error is shown at a time.
     */
    private void submit(){
        InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        View inputView=findViewById(R.id.emailEditText);
        // Hiding the keyboard first keeps it from covering the error popup or the progress dialog.
        imm.hideSoftInputFromWindow(inputView.getWindowToken(),0);

        EditText emailEditText=(EditText) findViewById(R.id.emailEditText);
        String strEmail=emailEditText.getText().toString().trim();
        if (bindType == 1) {
            if (!StringUtil.isMobileNo(strEmail)) {
                // Making the field focusable and focusing it, including in touch mode, anchors the
                // setError popup on this field.
                emailEditText.setFocusable(true);
                emailEditText.setFocusableInTouchMode(true);
                emailEditText.requestFocus();
                emailEditText.requestFocusFromTouch();
                emailEditText.setError(getString(R.string.code_user_login_phone_error));
                return;
            }
        }else{
            if (!StringUtil.isEmail(strEmail)) {
                emailEditText.setFocusable(true);
                emailEditText.setFocusableInTouchMode(true);
                emailEditText.requestFocus();
                emailEditText.requestFocusFromTouch();
                emailEditText.setError(getString(R.string.code_user_login_email_error));
                return;
            }
        }

        EditText verifyCodeEditText=(EditText) findViewById(R.id.etRegVerifyCode);
        String strVerifyCode=verifyCodeEditText.getText().toString().trim();
        // Only emptiness is checked here. Any non-empty code is sent and judged by the server.
        if(strVerifyCode.isEmpty()){
            verifyCodeEditText.setFocusable(true);
            verifyCodeEditText.setFocusableInTouchMode(true);
            verifyCodeEditText.requestFocus();
            verifyCodeEditText.requestFocusFromTouch();
            verifyCodeEditText.setError("验证码不能为空");
            return ;
        }

        app.getAppConfig();
        String url = new StringBuilder().append("https://www.shop.example/")
                .append("/AppShop/AppShopHandler.ashx?action=BindPhoneOrEmail")
                .toString();
        Map<String, String> params = new HashMap<String, String>();
        // The session token ties the binding to the logged-in account. Unlike the code request,
        // this request needs it.
        params.put("SessionID", Preferences.getAccessToken());
        params.put("value", strEmail.trim());
        params.put("verifyCode", strVerifyCode.trim());
        http.post(url, REQUEST_BIND_EMAIL_OR_MOBILE, params);
        // The progress dialog stays up until one of the three HTTP callbacks closes it.
        showProgressDlg();
    }

    /**
     * Runs the same account validation as submit, then posts only the value, with no session
     * token.
     */
    private void getVerifyCode(){
        InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        View inputView=findViewById(R.id.emailEditText);
        imm.hideSoftInputFromWindow(inputView.getWindowToken(),0);
        EditText emailEditText=(EditText) findViewById(R.id.emailEditText);
        String strEmail=emailEditText.getText().toString().trim();
        if (bindType == 1) {
            if (!StringUtil.isMobileNo(strEmail)) {
                emailEditText.setFocusable(true);
                emailEditText.setFocusableInTouchMode(true);
                emailEditText.requestFocus();
                emailEditText.requestFocusFromTouch();
                emailEditText.setError(getString(R.string.code_user_login_phone_error));
                return;
            }
        }else{
            if (!StringUtil.isEmail(strEmail)) {
                emailEditText.setFocusable(true);
                emailEditText.setFocusableInTouchMode(true);
                emailEditText.requestFocus();
                emailEditText.requestFocusFromTouch();
                emailEditText.setError(getString(R.string.code_user_login_email_error));
                return;
            }
        }

        app.getAppConfig();
        String url = new StringBuilder().append("http://www.shop.example/")
                .append("/AppShop/AppShopHandler.ashx?action=VerficationPhoneOrEmailNoValid").toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("value", strEmail.trim());
        // The button is not disabled here. It is disabled only once the server reports success, so
        // a failed or timed-out request leaves it clickable.
        http.post(url, REQUEST_GET_VERITY_CODE, params);
        showProgressDlg();
    }

    @Override
    protected void initViews() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.imgMore).setOnClickListener(this);
        findViewById(R.id.submitButton).setOnClickListener(this);

        getVerifyCodeButton=(Button)findViewById(R.id.getVerifyCodeButton);
        getVerifyCodeButton.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        bindType = getIntent().getIntExtra(INTENT_PARAM_TYPE, 1);
        operaType = getIntent().getIntExtra(INTENT_PARAM_OPERATION_TYPE, 1);

        TextView titleTextView=(TextView) findViewById(R.id.tvTitle);
        TextView accountLabelTextView=(TextView) findViewById(R.id.accountLabelTextView);
        EditText accountEditText=(EditText) findViewById(R.id.emailEditText);

        // operaType only changes the title and hint. Validation and both requests are the same for
        // first binding and rebinding.
        if (bindType == 1) {    //绑定手机
            accountLabelTextView.setText("　　手机：");
            if(operaType==1){
                titleTextView.setText(R.string.bind_mobile);
                accountEditText.setHint(R.string.hint_mobile);
            }else{
                titleTextView.setText(R.string.rebind_mobile);
                accountEditText.setHint(R.string.rehint_mobile);
            }
            // Phone mode gets a phone keypad. Email mode gets a text keyboard with the
            // email-address variation.
            accountEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            accountLabelTextView.setText("　　邮箱：");
            if(operaType==1){
                titleTextView.setText(R.string.bind_email);
                accountEditText.setHint(R.string.hint_email);
            }else{
                titleTextView.setText(R.string.rebind_email);
                accountEditText.setHint(R.string.rehint_email);
            }
            accountEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    /**
     * Created as a field during construction, so it uses the looper of the thread that builds the
     * activity and can update the button directly. Trace from tickCount 120: the first message
     * shows 119S, and each later one lowers the count. The message after the one that shows 0S
     * takes the else branch and restores the label, about 120 seconds after the success.
     */
    private Handler msgHandler =new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case MSG_TICK:
                    if(tickCount>0){
                        tickCount--;
                        getVerifyCodeButton.setText("获取验证码("+tickCount+"S)");
                        // The next tick is scheduled only while the count is positive, so the
                        // chain stops by itself.
                        msgHandler.sendEmptyMessageDelayed(MSG_TICK,1000);
                    }else{
                        getVerifyCodeButton.setText("获取验证码");
                        getVerifyCodeButton.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onHttpSuccess(int requestCode, String content) {
        closeProgressDlg();
        try{
            if (REQUEST_GET_VERITY_CODE == requestCode) {
                OperationResultVo ret = DataParser.getOperationResultVo(content);
                // On success the button is disabled before the first tick, so it cannot be tapped
                // again during the countdown.
                if (ret.Success) {
                    //计时
                    getVerifyCodeButton.setEnabled(false);
                    tickCount=120;
                    // Sent with no delay so the label changes to the countdown at once.
                    msgHandler.sendEmptyMessage(MSG_TICK);
                }else{
                    showToast(ret.Message);
                }
            } else if (REQUEST_BIND_EMAIL_OR_MOBILE == requestCode) {
                OperationResultVo ret = DataParser.getOperationResultVo(content);
                // The server message is shown whether the bind succeeded or not.
                showToast(ret.Message);
                if(ret.Success){
                    // RESULT_OK is what makes AccountManagerActivity fetch the bound values again.
                    this.setResult(RESULT_OK);
                    super.finish();
                }
            }
        }catch(HiDataException hiDataEx){
            showToast(hiDataEx.Message);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onHttpTimeout(int requestCode) {
        // Timeout and failure only report and close the dialog. The countdown never starts, so the
        // user can request again.
        showToast(R.string.oper_time_out);
        closeProgressDlg();
    }

    @Override
    protected void onHttpFailed(int requestCode, int errorCode, String errorMsg) {
        showToast(errorMsg);
        closeProgressDlg();
    }
}
