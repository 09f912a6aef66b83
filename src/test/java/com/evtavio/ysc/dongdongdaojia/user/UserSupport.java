package com.evtavio.ysc.dongdongdaojia.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;

import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import shopserver.ShopServer;

import static com.evtavio.ysc.dongdongdaojia.ShopTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

/** The user-area tests' steps through the real login and register screens. */
final class UserSupport {
    private UserSupport() {
    }

    /** Starts the app as the launcher does, at the seed's store-list position, until its tabs show; the start reads the shop's settings. */
    static ActivityController<MainActivity> startApp() throws InterruptedException {
        setPosition(LAT, LNG);
        ActivityController<MainActivity> app = startScreenController(MainActivity.class, null);
        ViewGroup tabs = app.get().findViewById(R.id.fragments);
        waitUntil(() -> tabs.getChildCount() > 0);
        return app;
    }

    /**
     * Opens the login screen (from the given intent, or plainly) after the app's start has read the shop's register options
     * (the start's screen then closed); a non-empty extendInfo is the seed's RegisterExtendInfo for a shop started afresh.
     */
    static UserLoginActivity loginScreen(Intent intent, String extendInfo) throws Exception {
        if (!extendInfo.isEmpty()) {
            seed("set|RegisterExtendInfo|", "set|RegisterExtendInfo|" + extendInfo);
        }
        startApp().pause().stop().destroy();
        return startScreen(UserLoginActivity.class, intent);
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

    /** Logs in through the login screen opened by the given intent (null: plainly). */
    static void login(Intent intent, String user, String password) throws Exception {
        logIn(startScreen(UserLoginActivity.class, intent), user, password);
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
