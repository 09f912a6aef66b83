/*
 * Robolectric tests that walk the account screens end to end against the ShopServer: each step
 * starts a screen from the intent its launcher just produced, types and clicks, then checks
 * toasts, field errors, result codes and the login state. Verification codes come from
 * ShopServer.code for the address or phone they were sent to, and a wrong code is made by
 * prefixing "x" to the right one. Each started intent is taken from the launching activity's
 * shadow before the next click, because the next click can start another screen.
 */
package com.evtavio.ysc.dongdongdaojia.user;

import android.app.Activity;
import android.content.Intent;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ShopTestSupport;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.AccountBindEmailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.AccountManagerActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.AccountReBindVerifyOldEmailAndPhoneActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.ForgotPwdForIdentifyAccountActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

import static com.evtavio.ysc.dongdongdaojia.user.UserSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shares the tab, login and network helpers of ShopTestSupport and UserSupport, so each test
 * begins by logging in, registering or opening a guest screen itself.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends ShopTestSupport {
    // Job: account management (a failed load refuses binding) shows the bound phone, binds an email with its code, logs out.
    @Test
    public void accountManagerBindsEmailAndLogsOut() throws Exception {
        loginScreen(null, "");
        AccountManagerActivity guest = startScreen(AccountManagerActivity.class);
        settle();
        // With no member logged in, the bound-phone row only shows the session toast, and the next
        // assertion checks that no screen was started.
        click(guest, R.id.bindMobileItem);
        waitForToast("登录已失效，请重新登录");
        assertNull(nextStartedActivity(guest));
        logIn("13700137000", "pass456");
        httpsOnly(); // the session goes over https only
        AccountManagerActivity manager = startScreen(AccountManagerActivity.class);
        // The phone is masked as its first three and last four digits, so 13700137000 shows as
        // 137****7000.
        waitUntil(() -> textOf(manager, R.id.mobileTextView).equals("137****7000"));
        online();
        assertEquals("未绑定", textOf(manager, R.id.emailHintTextView));
        click(manager, R.id.bindEmailItem);
        // The intent is kept so that the result can be handed back to the manager with it later.
        Intent toBind = nextStartedActivityForResult(manager, AccountBindEmailActivity.class);
        AccountBindEmailActivity bind = startScreen(AccountBindEmailActivity.class, toBind);
        assertEquals("绑定邮箱", textOf(bind, R.id.tvTitle));
        type(bind, R.id.emailEditText, "xiaoming@");
        click(bind, R.id.getVerifyCodeButton);
        // "xiaoming@" has no domain, so the screen sets a field error instead of asking for a
        // code.
        assertEquals("请输入正确的邮箱", error(bind, R.id.emailEditText));
        String email = "xiaoming@td.example";
        type(bind, R.id.emailEditText, email);
        click(bind, R.id.getVerifyCodeButton);
        // The code button turning disabled marks the request as sent, so ShopServer.code(email)
        // has a value to read below.
        waitUntil(() -> !bind.findViewById(R.id.getVerifyCodeButton).isEnabled());
        httpsOnly();
        // The "x" prefix makes a code that is surely wrong but still built from the real one.
        type(bind, R.id.etRegVerifyCode, "x" + ShopServer.code(email));
        click(bind, R.id.submitButton);
        waitForToast("验证码错误");
        type(bind, R.id.etRegVerifyCode, ShopServer.code(email));
        click(bind, R.id.submitButton);
        waitUntil(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // Robolectric does not pass a finished screen's result back by itself, so the test
        // delivers RESULT_OK with the kept intent, and the manager then shows the new address.
        shadowOf(manager).receiveResult(toBind, Activity.RESULT_OK, null);
        // The local part is cut to four characters: "xiaoming" gives "xiao****" before the
        // unchanged "@td.example".
        waitUntil(() -> textOf(manager, R.id.emailTextView).equals("xiao****@td.example"));

        click(manager, R.id.logoutButton);
        // Logout goes through a confirmation dialog; settle lets the resulting work run before the
        // checks.
        confirm();
        settle();
        assertTrue(manager.isFinishing());
        assertFalse(loggedIn());
    }

    // Job: changing a bound email first verifies the old one with its code, then opens the rebind screen.
    @Test
    public void rebindVerifiesOldEmailFirst() throws Exception {
        // This seed member already has an email, so the email row opens the old-address check
        // instead of the bind screen.
        logIn("13800138000", "shop123");
        AccountManagerActivity manager = startScreen(AccountManagerActivity.class);
        waitUntil(() -> textOf(manager, R.id.emailTextView).contains("****@"));
        click(manager, R.id.bindEmailItem);
        AccountReBindVerifyOldEmailAndPhoneActivity verify = startScreen(AccountReBindVerifyOldEmailAndPhoneActivity.class,
                nextStartedActivityForResult(manager, AccountReBindVerifyOldEmailAndPhoneActivity.class));
        // The old address is read from the intent's "account" extra, so the test does not
        // hard-code the stored address.
        String old = verify.getIntent().getStringExtra("account");
        assertEquals("原邮箱：" + old, textOf(verify, R.id.accountTextView));
        click(verify, R.id.getVerifyCodeButton);
        // There is a code for the old address only after the request above, so the test waits for
        // it before using it.
        waitUntil(() -> ShopServer.code(old) != null);
        type(verify, R.id.etRegVerifyCode, "x" + ShopServer.code(old));
        click(verify, R.id.submitButton);
        waitForToast("验证码错误");
        type(verify, R.id.etRegVerifyCode, ShopServer.code(old));
        click(verify, R.id.submitButton);
        // The rebind screen is started asynchronously after the code check, so the test waits for
        // it to appear.
        waitUntil(() -> shadowOf(verify).peekNextStartedActivityForResult() != null);
        Intent toRebind = nextStartedActivityForResult(verify, AccountBindEmailActivity.class);
        // The same bind screen opened from the check has the change title instead of the bind
        // title.
        assertEquals("更换邮箱", textOf(startScreen(AccountBindEmailActivity.class, toRebind), R.id.tvTitle));
        // Returning RESULT_OK to the check screen makes it finish with RESULT_OK too, so the
        // result reaches the account manager.
        shadowOf(verify).receiveResult(toRebind, Activity.RESULT_OK, null);
        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    // Job: a forgotten password is reset with the account's code, and the new one logs in.
    @Test
    public void forgottenPasswordResetWithCode() throws Exception {
        // register returns the phone of the new account, which is then both the login name and the
        // code's key.
        String phone = register("old123");
        UserLoginActivity login = loginScreen(null, "");
        click(login, R.id.forgotPwdTextView);
        ForgotPwdForIdentifyAccountActivity forgot = startScreen(ForgotPwdForIdentifyAccountActivity.class,
                nextStartedActivity(login));
        type(forgot, R.id.accountEditText, phone);
        click(forgot, R.id.getVerifyCodeButton);
        waitUntil(() -> ShopServer.code(phone) != null);
        type(forgot, R.id.etRegVerifyCode, ShopServer.code(phone));
        type(forgot, R.id.passWordEditText, "new456");
        // A repeat that differs by one character is refused by the screen, which sets an error on
        // the repeat field.
        type(forgot, R.id.passWordAgainEditText, "new457");
        click(forgot, R.id.submitButton);
        assertEquals("两次输入的密码不一致", error(forgot, R.id.passWordAgainEditText));
        type(forgot, R.id.passWordAgainEditText, "new456");
        click(forgot, R.id.submitButton);
        waitForToast("密码已重置，请用新密码登录");
        assertTrue(forgot.isFinishing());
        // Logging in with the new password proves the reset reached the server.
        logIn(phone, "new456");
        assertTrue(loggedIn());
    }
}
