/*
 * Opens the member's advance-payment account by setting its password. Clicking btnLogin runs
 * setPwd, which hides the keyboard and checks the two password fields. If they pass, setPwd posts
 * an AdvanceOpen request with the session token and password. A true result opens
 * MyImprestActivity, returns RESULT_OK and closes this screen. Error code 107 sends the user to
 * the login screen instead. initData is empty, so nothing is sent until the button is pressed.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenuAndNet;

import java.util.HashMap;
import java.util.Map;

/**
 * 开通预付款
 */
public class OpenImprestActivity extends BaseActivityWithMenuAndNet {
    private static int REQUEST_SET_PWD = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_open_imprest);

    }

    @Override
    public void onClick(View v) {
        // btnLogin submits the password form rather than signing in.
        switch (v.getId()) {
            case R.id.imgBack:
                this.finish();
                break;
            case R.id.imgMore:
                showMenu(v);
                break;
            case R.id.btnLogin:
                setPwd();
                break;
        }
    }

    private void setPwd() {
        // The keyboard is dismissed first so field errors and the progress dialog are not hidden
        // behind it.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(R.id.passWordEditText).getWindowToken(), 0);
        // Both entries are trimmed, so leading and trailing spaces are neither checked nor sent.
        String strPwd = ((EditText) findViewById(R.id.passWordEditText)).getText().toString().trim();
        String strPwdAgain = ((EditText) findViewById(R.id.passWordAgainEditText)).getText().toString().trim();

        // Checks run in order and only the first failure is reported. For example, "abc" fails the
        // length check; "abcdef" followed by "abcdeg" fails the match check on the second field.
        // Any password of 6 or more characters passes the length check.
        if (strPwd.isEmpty()) {
            ((EditText) findViewById(R.id.passWordEditText)).setError(getString(R.string.code_user_login_pwd_error));
        } else if (strPwd.length() < 6) {
            ((EditText) findViewById(R.id.passWordEditText)).setError("密码长度必须大于6位");
        } else if (!strPwd.equals(strPwdAgain)) {
            ((EditText) findViewById(R.id.passWordAgainEditText)).setError(getString(R.string.code_user_login_pwd_error1));
        } else {

            app.getAppConfig();
            String url = "https://www.mall.example/"
                    + "/AppShop/AppShopHandler.ashx?action=AdvanceOpen";
            Map<String, String> params = new HashMap<String, String>();
            params.put("SessionID", Preferences.getAccessToken());
            // The trimmed first entry is sent as the new password.
            params.put("password", strPwd);
            http.post(url, REQUEST_SET_PWD, params);

            showProgressDlg();
        }
    }

    @Override
    protected void initViews() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.imgMore).setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }


    /**
     * Posts the same AdvanceOpen action with only the session ID, under the same request code, so
     * its reply goes through the same onHttpSuccess handling.
     */
    private void getData() {
        app.getAppConfig();
        String url = "https://www.mall.example/"
                + "/AppShop/AppShopHandler.ashx?action=AdvanceOpen";
        Map<String, String> params = new HashMap<String, String>();
        params.put("SessionID", Preferences.getAccessToken());
        http.post(url, REQUEST_SET_PWD, params);
        showProgressDlg();
    }

    @Override
    protected void onHttpSuccess(int RequestCode, String content) {
        try {
            closeProgressDlg();
            // A false result leaves the screen open with no message.
            if (DataParser.getAdvanceOpenResult(content)) {
                Intent intent = new Intent(OpenImprestActivity.this, MyImprestActivity.class);
                startActivity(intent);
                // The result is set before finish so the calling activity receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        } catch (HiDataException hiDataEx) {
            // The login screen is opened on top of this one, which stays open, so the user can
            // return and submit again.
            if (hiDataEx.ErrorCode == 107) {//未登录
                Intent intent = new Intent(OpenImprestActivity.this, UserLoginActivity.class);
                startActivity(intent);
            } else {
                showToast(hiDataEx.Message);
            }
        } catch (Exception ex) {
            // Any other failure, including a parse error, is reported by its exception message.
            showToast(ex.getMessage());
        }
    }

    @Override
    protected void onHttpTimeout(int RequestCode) {
        closeProgressDlg();
        // The entered passwords stay in place, so pressing the button again resends them.
        showToast(R.string.request_time_out);
    }

    @Override
    protected void onHttpFailed(int RequestCode, int ErrorCode, String ErrorMsg) {
        closeProgressDlg();
        showToast(ErrorMsg);
    }

}
