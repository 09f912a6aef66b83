/*
 * Resets the login password by code. The typed account must pass as a mobile number or an email;
 * then submit(false) asks for a code, and submit(true) checks the code and both password fields
 * before sending ResetPasswordByVerifyCode. Success shows a notice and closes the screen.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.user;

import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码：用绑定的手机或邮箱收取验证码，验证后设置新的登录密码
 */
public class ForgotPwdForIdentifyAccountActivity extends VerifyCodeBaseActivity {
    /**
     * The base class only tells REQUEST_GET_VERITY_CODE apart, so a successful reply to this
     * request leads to onSubmitted.
     */
    private static final int REQUEST_RESET_PASSWORD = 1001;

    public ForgotPwdForIdentifyAccountActivity() {
        super(R.layout.activity_forgot_pwd_for_identify_account);
    }

    /** 取验证码（reset为false）或重置密码，先检查输入 */
    @Override
    protected void submit(boolean reset) {
        Map<String, String> params = new HashMap<String, String>();
        String account = text(R.id.accountEditText);
        // The account is checked for both buttons, so neither a code request nor a reset is sent
        // for a value that is neither form.
        if (!StringUtil.isMobileNo(account) && !StringUtil.isEmail(account)) {
            error(R.id.accountEditText, "请输入正确的手机号或邮箱");
            return;
        }
        params.put("value", account);
        if (!reset) {
            post("VerficationPhoneOrEmailNoValid", REQUEST_GET_VERITY_CODE, params);
            return;
        }
        String code = text(R.id.etRegVerifyCode);
        String pwd = text(R.id.passWordEditText);
        // Checks run in order and only the first failure is marked: empty code, then empty
        // password, then a repeat that differs; a code with mismatched passwords flags only the
        // repeat field.
        if (code.isEmpty()) {
            error(R.id.etRegVerifyCode, "验证码不能为空");
        } else if (pwd.isEmpty()) {
            error(R.id.passWordEditText, getString(R.string.code_user_login_pwd_error));
        } else if (!pwd.equals(text(R.id.passWordAgainEditText))) {
            error(R.id.passWordAgainEditText, getString(R.string.code_user_login_pwd_error1));
        } else {
            // Unlike the rebind check, no session id is sent with the reset.
            params.put("verifyCode", code);
            params.put("password", pwd);
            post("ResetPasswordByVerifyCode", REQUEST_RESET_PASSWORD, params);
        }
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tvTitle)).setText("找回密码");
    }

    @Override
    protected void onSubmitted() {
        showToast("密码已重置，请用新密码登录");
        finish();
    }
}
