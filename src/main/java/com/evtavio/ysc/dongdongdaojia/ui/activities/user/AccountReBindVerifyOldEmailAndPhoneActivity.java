/*
 * Verifies the account's current phone or email with a code before a new one is bound. The base
 * class calls submit(false) to have a code sent to account and submit(true) to check the entered
 * code together with the session id. On a successful check onSubmitted opens
 * AccountBindEmailActivity with operation type 2 for the same bindType. When that screen returns
 * RESULT_OK this one closes with RESULT_OK too, passing the outcome back to its own caller.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.user;

import android.content.Intent;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改绑定前，用验证码验证原手机或原邮箱，通过后进入绑定新手机或新邮箱
 */
public class AccountReBindVerifyOldEmailAndPhoneActivity extends VerifyCodeBaseActivity {
    private static final int REQUEST_CHECK_VERITY_CODE = 1001;
    private static final int REQUEST_REBIND = 1002;
    /**
     * Read from INTENT_PARAM_TYPE in initData, defaulting to 1 when the extra is missing.
     */
    private int bindType = 1;   //1表示手机，否则表示邮箱
    /**
     * The current phone or email from the account extra; it is both shown and sent as value in
     * every request.
     */
    private String account;

    public AccountReBindVerifyOldEmailAndPhoneActivity() {
        super(R.layout.activity_account_re_bind_verify_old_email_and_phone);
    }

    @Override
    protected void submit(boolean submit) {
        Map<String, String> params = new HashMap<String, String>();
        // Both requests send the stored account rather than typed input, since the user only
        // confirms the current address here.
        params.put("value", account);
        if (!submit) {
            post("VerficationPhoneOrEmailNoValid", REQUEST_GET_VERITY_CODE, params);
            return;
        }
        String code = text(R.id.etRegVerifyCode);
        // text trims input, so a code of only spaces also counts as empty.
        if (code.isEmpty()) {
            error(R.id.etRegVerifyCode, "验证码不能为空");
            return;
        }
        params.put("SessionID", Preferences.getAccessToken());
        params.put("verifyCode", code);
        post("CheckPhoneOrEmailVerifyCode", REQUEST_CHECK_VERITY_CODE, params);
    }

    @Override
    protected void initData() {
        bindType = getIntent().getIntExtra(AccountBindEmailActivity.INTENT_PARAM_TYPE, 1);
        account = getIntent().getStringExtra("account");
        ((TextView) findViewById(R.id.tvTitle)).setText(bindType == 1 ? "验证原手机" : "验证原邮箱");
        ((TextView) findViewById(R.id.accountTextView)).setText((bindType == 1 ? "原手机：" : "原邮箱：") + account);
    }

    @Override
    protected void onSubmitted() {
        Intent intent = new Intent(this, AccountBindEmailActivity.class);
        intent.putExtra(AccountBindEmailActivity.INTENT_PARAM_TYPE, bindType);
        intent.putExtra(AccountBindEmailActivity.INTENT_PARAM_OPERATION_TYPE, 2);
        // Started for a result so a successful new binding can close this screen in
        // onActivityResult.
        startActivityForResult(intent, REQUEST_REBIND);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as backing out of the new binding, leaves this screen open to try
        // again.
        if (requestCode == REQUEST_REBIND && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
