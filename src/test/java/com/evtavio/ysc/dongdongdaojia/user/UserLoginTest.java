/*
 * Drives the real login screen through its three ways in: password login, phone registration with
 * an SMS code and a birthday, and QQ sign-in. Each test opens the screen with
 * UserSupport.loginScreen and types and clicks through the UserSupport and ShopTestSupport
 * helpers. It then waits on toasts or on the activity finishing and checks the member stored in
 * Preferences. The QQ account set on UMSocialService is static, so signOutOfQq empties it after
 * every test; the next test's QQ click is then cancelled until that test sets an account.
 */
package com.evtavio.ysc.dongdongdaojia.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ShopTestSupport;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.evtavio.ysc.dongdongdaojia.user.UserSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserLoginTest extends ShopTestSupport {
    @After
    public void signOutOfQq() {
        UMSocialService.setAccount(SHARE_MEDIA.QQ, null);
    }

    // Job: log in with the seed member; a wrong password shows the server's message and keeps the screen.
    @Test
    public void loginShowsServerErrorThenSignsIn() throws Exception {
        UserLoginActivity a = loginScreen(null, "");
        type(a, R.id.etUserName, "13800138000");
        type(a, R.id.etPassWord, "wrong");
        click(a, R.id.btnLogin);
        waitForToast("用户名或密码错误");
        // The failed attempt must neither close the screen nor store a login, so the retry on the
        // same screen shows the form stays usable.
        assertFalse(a.isFinishing());
        assertFalse(loggedIn());
        type(a, R.id.etPassWord, "shop123");
        click(a, R.id.btnLogin);
        waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("登录成功", latestToastText());
        assertEquals("张三", Preferences.getMemberinfo().realName);
        assertTrue(loggedIn());
    }

    // Job: register with the phone code and a birthday (mend 4: the birthday is sent converted, which the server takes).
    @Test
    public void registerWithPhoneCodeAndBirthday() throws Exception {
        // A non-empty extendInfo seeds RegisterExtendInfo and starts the shop afresh, so this test
        // runs with that register option set.
        UserLoginActivity a = loginScreen(null, "Birthday");
        click(a, R.id.otherTextView);
        type(a, R.id.etRegPhone, "13800138000");
        // The seed member's phone is refused a code; fillRegister then switches to a new phone and
        // reads its real code from ShopServer.
        click(a, R.id.getVerifyCodeButton);
        waitForToast("该账号已注册");
        String phone = fillRegister(a, "pw1234");
        click(a, R.id.etRegBirthDay);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero here, so (1990, 0, 2) is 2 January 1990, which the field shows as
        // 1990年1月2日.
        picker.updateDate(1990, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's date callback write the field before it is read.
        settle();
        assertEquals("1990年1月2日", textOf(a, R.id.etRegBirthDay));
        String code = textOf(a, R.id.etRegVerifyCode);
        // A leading x spoils the code fillRegister typed, so the first submit must be rejected
        // before the true code is put back.
        type(a, R.id.etRegVerifyCode, "x" + code);
        click(a, R.id.btnRegister);
        waitForToast("验证码错误");
        type(a, R.id.etRegVerifyCode, code);
        click(a, R.id.btnRegister);
        // On a timeout the assertion message is the latest toast, which shows why registration
        // failed.
        assertTrue(latestToastText(), idleUntil(a::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(phone, Preferences.getMemberinfo().Cellphone);
        assertTrue(loggedIn());
    }

    // Job: third-party sign-in: cancelled by default; a QQ account not yet bound binds to a member, then signs in directly.
    @Test
    public void qqSignInBindsThenLogsIn() throws Exception {
        UserLoginActivity a = loginScreen(null, "");
        click(a, R.id.qqLoginImageView);
        waitForToast("授权已取消");
        // With an account set, the QQ click gets these fields instead of a cancelled
        // authorization.
        UMSocialService.setAccount(SHARE_MEDIA.QQ, Map.of("openid", "qq-openid-1", "screen_name", "小Q",
                "profile_image_url", "http://www.shop.example/q.png"));
        click(a, R.id.qqLoginImageView);
        View binder = a.findViewById(R.id.lyBinder);
        // An openid not yet bound to a member makes the screen show the binder form.
        waitUntil(() -> binder.getVisibility() == View.VISIBLE);
        assertEquals("绑定账号", textOf(a, R.id.tvTitle));
        type(a, R.id.etBinderUserName, "13700137000");
        type(a, R.id.etBinderPassWord, "pass456");
        click(a, R.id.btnBinder);
        waitUntil(a::isFinishing);
        // The bound member is the one whose phone and password were typed into the binder.
        assertEquals("小明", Preferences.getMemberinfo().realName);
        // Emptying the access token signs out locally while the QQ binding stays, so the new
        // screen's QQ click must finish without the binder form.
        Preferences.setAccessToken("");
        UserLoginActivity again = loginScreen(null, "");
        click(again, R.id.qqLoginImageView);
        waitUntil(again::isFinishing);
        assertTrue(loggedIn());
    }
}
