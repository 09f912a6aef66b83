package com.evtavio.ysc.dongdongdaojia.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;

import shopserver.ShopServer;

import static com.evtavio.ysc.dongdongdaojia.ShopTestSupport.*;

/** The user-area tests' steps through the real login and register screens. */
final class UserSupport {
    private UserSupport() {
    }

    /**
     * Opens the login screen (from the given intent, or plainly) after the app's start has read the shop's register options
     * (the start's screen then closed); a non-empty extendInfo is the seed's RegisterExtendInfo for a shop started afresh.
     */
    static UserLoginActivity loginScreen(Intent intent, String extendInfo) throws Exception {
        // Only a non-empty value reseeds, replacing the seed's empty RegisterExtendInfo.
        if (!extendInfo.isEmpty()) {
            seed("set|RegisterExtendInfo|", "set|RegisterExtendInfo|" + extendInfo);
        }
        // The app's start reads the register options, and its screen is torn down before the login
        // screen is opened alone.
        startApp().pause().stop().destroy();
        return startScreen(UserLoginActivity.class, intent);
    }

    static String error(Activity a, int id) {
        // String.valueOf turns a missing error into "null" rather than failing.
        return String.valueOf(((TextView) a.findViewById(id)).getError());
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Settling after each click runs the posted work before the test checks anything.
        settle();
    }

    /** Fills the shown phone register form for a new member (its SMS code read from the stand-in); returns the phone. */
    static String fillRegister(UserLoginActivity a, String password) throws Exception {
        // A fixed phone that is not the seed member's, whose number the server refuses as
        // registered.
        String phone = "13900001111";
        type(a, R.id.etRegPhone, phone);
        click(a, R.id.getVerifyCodeButton);
        // Waits until the server has issued a code for this phone.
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
}
