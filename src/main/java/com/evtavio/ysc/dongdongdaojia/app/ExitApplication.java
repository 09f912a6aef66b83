package com.evtavio.ysc.dongdongdaojia.app;

import android.app.Activity;

import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the open activities, so screens can be closed together.
 */
public class ExitApplication {
    private static ExitApplication instance;
    /**
     * Activities stay referenced here until removeActivity is called for each of them.
     */
    private final List<Activity> activities = new ArrayList<>();

    private ExitApplication() {
    }

    /**
     * Synchronized so that two threads asking at the same time still share one registry.
     */
    public static synchronized ExitApplication getInstance() {
        if (instance == null) {
            instance = new ExitApplication();
        }
        return instance;
    }

    /**
     * Duplicates are kept. removeActivity drops only the first matching entry on each call.
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every activity. MainActivity goes last, so screens that restart it when it is gone
     * (WebViewActivity.finish) still find it running.
     */
    public void exit() {
        exitExceptMain();
        finishAll(MainActivity.class);
    }

    public void exitExceptMain() {
        // Walks a copy, so addActivity or removeActivity calls made while activities finish cannot
        // change the list being iterated.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!(activity instanceof MainActivity)) {
                activity.finish();
            }
        }
    }

    public void exitWeb() {
        finishAll(WebViewActivity.class);
    }

    private void finishAll(Class<? extends Activity> type) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (type.isInstance(activity)) {
                activity.finish();
            }
        }
    }
}
