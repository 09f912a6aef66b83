package com.evtavio.ysc.dongdongdaojia.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ShopTestSupport;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

import static org.junit.Assert.assertTrue;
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
        return open(UserLoginActivity.class, intent);
    }

    /** Starts a screen from the given intent (null: a plain one). */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), type))
                .setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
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

    /** Runs the main looper until the condition holds (the server's answers arriving); fails after 10 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue(ShopTestSupport.idleUntil(condition, 10000));
    }

    /** Waits until the latest toast is the given text (the server's answer reaching the screen). */
    static void awaitToast(String text) throws InterruptedException {
        assertTrue("toast " + text + ", got " + ShadowToast.getTextOfLatestToast(),
                ShopTestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** Logs in through the login screen. */
    static void login(String user, String password) throws Exception {
        login(null, user, password);
    }

    /** Logs in through the login screen opened by the given intent (null: plainly). */
    static void login(Intent intent, String user, String password) throws Exception {
        UserLoginActivity a = loginScreen(intent, "");
        type(a, R.id.etUserName, user);
        type(a, R.id.etPassWord, password);
        click(a, R.id.btnLogin);
        await(a::isFinishing);
    }

    /** Fills the shown phone register form for a new member (its SMS code read from the stand-in); returns the phone. */
    static String fillRegister(UserLoginActivity a, String password) throws Exception {
        String phone = "13900001111";
        type(a, R.id.etRegPhone, phone);
        click(a, R.id.getVerifyCodeButton);
        await(() -> ShopServer.code(phone) != null);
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
        await(a::isFinishing);
        return phone;
    }

    static boolean loggedIn() {
        return AppUtils.IsValidAccessToken();
    }
}
