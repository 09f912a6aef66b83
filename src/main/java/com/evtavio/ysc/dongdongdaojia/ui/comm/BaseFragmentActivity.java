/*
 * Base FragmentActivity that removes the title bar, asks for a translucent status bar from KitKat
 * on, and registers with ExitApplication from onCreate until onDestroy. Overriding setContentView
 * makes loading the layout the trigger for initViews and then initData. It also wires the optional
 * loading overlay that showProgressDlg and closeProgressDlg toggle.
 */
package com.evtavio.ysc.dongdongdaojia.ui.comm;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.ExitApplication;
import com.evtavio.ysc.dongdongdaojia.widgets.WhorlView;

public abstract class BaseFragmentActivity extends FragmentActivity {
    protected View lyLoading;
    protected WhorlView whorlView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before content is set; subclasses call setContentView
        // after super.onCreate, so this ordering holds.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // The overlay is optional: for layouts without lyLoading, the progress methods do nothing.
        lyLoading = findViewById(R.id.lyLoading);
        if (lyLoading != null ) {
            lyLoading.setVisibility(View.GONE);
            whorlView = (WhorlView) lyLoading.findViewById(R.id.whorl2);
        }
        // The init hooks run on every setContentView call, so setting the layout twice runs them
        // twice.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        ExitApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected abstract void initViews();

    protected abstract void initData();

    protected synchronized void showProgressDlg() {
        if (lyLoading != null && whorlView != null) {
            lyLoading.setVisibility(View.VISIBLE);
            whorlView.start();
        }
    }

    protected synchronized void closeProgressDlg() {
        if (lyLoading != null && whorlView != null) {
            whorlView.stop();
            lyLoading.setVisibility(View.GONE);
        }
    }
}
