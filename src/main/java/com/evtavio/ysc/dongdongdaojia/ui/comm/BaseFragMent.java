/*
 * Base fragment that sets up a context, an application reference and a blocking spinner dialog in
 * onCreate. On each resume it reports a page view for most fragments. Toasts go through one static
 * Toast shared by all fragments. showProgressDlg and closeProgressDlg are meant to bracket long
 * work and synchronize on the fragment instance. Subclasses can rely on mContext, app and
 * progressDialog only after onCreate.
 */
package com.evtavio.ysc.dongdongdaojia.ui.comm;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.HiApplication;
import com.evtavio.ysc.dongdongdaojia.ui.activities.TabHomeFragMent;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.NoStoreAlertFragment;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.TabSingleStoreHomeFragment;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.TabStoresHomeFragment;
import com.evtavio.ysc.dongdongdaojia.utils.AnalyticalRequest;

public class BaseFragMent extends Fragment {
    protected Context mContext;
    protected ProgressDialog progressDialog;
    protected HiApplication app;
    /**
     * These fields are static, so the toast, the last text and the timestamps are shared by every
     * fragment, and repeat suppression works across screens.
     */
    protected static Toast toast = null;
    private static String oldMsg;
    private static long oneTime=0;
    private static long twoTime=0;
    @Override
    public void onResume() {
        super.onResume();
        // The four home and store tab fragments are left out of the other-page analytics call;
        // every other subclass posts one on each resume.
        if (!(this instanceof TabHomeFragMent) &&!(this instanceof TabSingleStoreHomeFragment) &&
                !(this instanceof TabStoresHomeFragment) &&!(this instanceof NoStoreAlertFragment)){
            AnalyticalRequest.postOtherPageAnalyticalRequest(getContext());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        app = (HiApplication) getActivity().getApplication();
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(getString(R.string.dialog_title_waitting));
        progressDialog.setMessage(getString(R.string.dialog_content_waitting));
        progressDialog.setIndeterminate(false);
        // The dialog is not cancelable, so back cannot hide it; only closeProgressDlg does.
        progressDialog.setCancelable(false);
    }

    public void onShow() {
        Log.i("", "onShow: ");
    }

    protected synchronized void showProgressDlg() {
        // progressDialog is not null-checked here, so calling this before onCreate throws
        // NullPointerException.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected synchronized void closeProgressDlg() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * One static toast is shared by all fragments. A new text is always shown; the same text is
     * shown again only when the time gap exceeds a short toast's 2000 ms.
     */
    public void showToast(String str) {
        if (str != null) {
            if (toast == null) {
                // The application context keeps the shared toast from holding an activity, but
                // getActivity() must still be non-null at this point.
                toast = Toast.makeText(getActivity()
                        .getApplicationContext(), str,
                        Toast.LENGTH_SHORT);
                toast.show();
                oneTime = System.currentTimeMillis();
            } else {
                twoTime = System.currentTimeMillis();
                if (str.equals(oldMsg)) {
                    // The gap is measured from the previous call, not the previous show. With
                    // calls at 0 and 2500 ms, the gap of 2500 is over 2000, so the toast shows.
                    // With calls at 0, 1500 and 3000 ms, each gap is 1500, so no repeat is shown.
                    if (twoTime - oneTime > 2000) {
                        toast.show();
                    }
                } else {
                    oldMsg = str;
                    toast.setText(str);
                    toast.show();
                }
            }
            // Runs for every non-null text, so the timestamp always follows the latest call.
            oneTime = twoTime;
        }
    }

    public void showToast(int id) {
        // An unknown resource id throws Resources.NotFoundException from createStrFromRes.
        showToast(createStrFromRes(id));
    }

    public String createStrFromRes(int id) {
        return getResources().getString(id);
    }

    // support-v4 r7's Fragment has no getContext().
    public Context getContext() {
        // Returns null while the fragment is detached; onResume passes this value to the analytics
        // call.
        return getActivity();
    }
}
