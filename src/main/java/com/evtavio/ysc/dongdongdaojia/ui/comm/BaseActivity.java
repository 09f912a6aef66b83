/*
 * Gives every plain screen the same start: no title bar, the application and screen width at hand,
 * and registration with ExitApplication until onDestroy. It fixes a call order in which
 * setContentView runs initViews and then initData; subclasses set their layout in onCreate after
 * calling super, so these fields are already set when their init methods run. It also offers a
 * shared waiting dialog, toasts that skip null text, finishing on imgBack, forwarding of
 * permission results to an optional callback, and a check for whether the main screen is alive.
 */
package com.evtavio.ysc.dongdongdaojia.ui.comm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.ExitApplication;
import com.evtavio.ysc.dongdongdaojia.app.HiApplication;
import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;

/**
 * Base of the plain screens: shared fields, a waiting dialog, toasts, and the back button.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    protected Context mContext;
    protected HiApplication app;
    protected int screenWidth;
    protected ProgressDialog progressDialog;
    /** Gets the permission results of this screen (UpdateManager sets it). */
    public ActivityCompat.OnRequestPermissionsResultCallback onRequestPermissionsResultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any setContentView, since window features cannot be requested once
        // content is set; subclasses therefore call super.onCreate first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        app = (HiApplication) getApplication();
        // Only the x of the returned point is kept, as the width.
        screenWidth = AppUtils.getScreenWidth(this).x;
        // Added here and removed in onDestroy, so the ExitApplication list holds only screens not
        // yet destroyed.
        ExitApplication.getInstance().addActivity(this);
    }

    /**
     * Like BaseFragmentActivity: initViews and then initData run after the layout is set.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Views first, then data, so initData may use views found in initViews; a subclass that
        // calls setContentView again runs both again.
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

    @Override
    public void onClick(View v) {
        // Subclasses that override onClick pass other ids here, so imgBack still closes the
        // screen.
        if (v.getId() == R.id.imgBack) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The callback gets every result whatever the request code; null means no one is
        // listening.
        if (onRequestPermissionsResultCallback != null) {
            onRequestPermissionsResultCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Synchronized with closeProgressDlg on this activity; the dialog is built once, kept and
     * reused, and show is skipped while it is already showing, so repeated calls still show one
     * dialog.
     */
    protected synchronized void showProgressDlg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(getString(R.string.dialog_title_waitting));
            progressDialog.setMessage(getString(R.string.dialog_content_waitting));
            // Not cancelable, so back does not dismiss it; only closeProgressDlg does.
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected synchronized void closeProgressDlg() {
        // Does nothing if the dialog was never built or is already hidden, so every request path
        // may close it without tracking whether it opened.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** A null text shows nothing. */
    public void showToast(String text) {
        if (text != null) {
            // The application context lets the toast outlive this activity without holding it.
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        // An unknown resource id throws from getString instead of being skipped like null text.
        showToast(getString(resId));
    }

    /** True while a MainActivity is open and not closing. */
    protected boolean isMainRunning() {
        MainActivity main = app.getMain();
        // app.getMain may be null when no main screen exists; all three checks must pass for true.
        return main != null && !main.isFinishing() && !main.isDestroyed();
    }
}
