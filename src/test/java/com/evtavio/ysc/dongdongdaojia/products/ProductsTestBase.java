package com.evtavio.ysc.dongdongdaojia.products;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static com.evtavio.ysc.dongdongdaojia.ShopTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

abstract class ProductsTestBase {
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void freshShop() throws Exception {
        startShop();
        setPosition(LAT, LNG);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = startScreenController(type, intent);
        screens.add(c);
        return c.get();
    }

    <T extends Activity> T next(Activity from, Class<T> type) {
        return start(type, nextStartedActivity(from, type));
    }

    MainActivity main() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        waitUntil(() -> ((ViewGroup) main.findViewById(R.id.fragments)).getChildCount() > 0);
        return main;
    }

    void login(String user, String password) throws Exception {
        login(new Intent(), user, password);
    }

    void loginFor(Activity from, String user, String password) throws Exception {
        Intent request = nextStartedActivity(from, UserLoginActivity.class);
        login(request, user, password);
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, null);
    }

    private void login(Intent intent, String user, String password) throws Exception {
        logIn(start(UserLoginActivity.class, intent), user, password);
    }

    static void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static TextView view(Activity a, String text) {
        TextView v = find(a.getWindow().getDecorView(), text);
        assertTrue(text, v != null);
        return v;
    }

    private static TextView find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View row(Activity a, String text) {
        View row = view(a, text);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    static void tapRow(Activity a, String text) {
        View row = row(a, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
