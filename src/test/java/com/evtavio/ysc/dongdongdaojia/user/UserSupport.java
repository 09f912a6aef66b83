package com.evtavio.ysc.dongdongdaojia.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;

import java.time.Duration;

import shopserver.ShopServer;

import static com.evtavio.ysc.dongdongdaojia.ShopTestSupport.logIn;
import static com.evtavio.ysc.dongdongdaojia.ShopTestSupport.startScreen;
import static com.evtavio.ysc.dongdongdaojia.ShopTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

/** The user-area tests' steps through the real login and register screens. */
final class UserSupport {
    private UserSupport() {
    }

    /** Opens the login screen (from the given intent, or plainly) with the shop's register options of the seed. */
    static UserLoginActivity loginScreen(Intent intent, String extendInfo) {
        Preferences.setIsSuportPhoneRegister("true");
        Preferences.setIsSuportEmailRegister("true");
        Preferences.setIsValidEmail("false");
        Preferences.setRegisterExtendInfo(extendInfo);
        return intent != null ? startScreen(UserLoginActivity.class, intent) : startScreen(UserLoginActivity.class);
    }

    static String error(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getError());
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /** Runs the main looper a little past the screens' animations. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Logs in through the login screen. */
    static void login(String user, String password) throws Exception {
        login(null, user, password);
    }

    /** Logs in through the login screen opened by the given intent (null: plainly), with the seed's register options. */
    static void login(Intent intent, String user, String password) throws Exception {
        logIn(loginScreen(intent, ""), user, password);
    }

    /** Fills the shown phone register form for a new member (its SMS code read from the stand-in); returns the phone. */
    static String fillRegister(UserLoginActivity a, String password) throws Exception {
        String phone = "13900001111";
        type(a, R.id.etRegPhone, phone);
        click(a, R.id.getVerifyCodeButton);
        waitUntil(() -> ShopServer.code(phone) != null);
        type(a, R.id.etRegVerifyCode, ShopServer.code(phone));
        type(a, R.id.etRegPassWord, password);
        type(a, R.id.etRegPassWordAgain, password);
        return phone;
    }

    /** Registers a new phone member through the register form; returns the phone. */
    static String register(String password) throws Exception {
        UserLoginActivity a = loginScreen(null, "");
        click(a, R.id.otherTextView);
        String phone = fillRegister(a, password);
        click(a, R.id.btnRegister);
        waitUntil(a::isFinishing);
        return phone;
    }

    static boolean loggedIn() {
        return AppUtils.IsValidAccessToken();
    }
}
