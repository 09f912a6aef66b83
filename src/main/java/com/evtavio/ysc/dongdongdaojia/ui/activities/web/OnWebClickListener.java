/*
 * Turns a clicked view's tag into navigation inside the app. The tag string is tested in a fixed
 * order against a dial link, a store-list path, web addresses, named "page:" targets and a
 * product-link prefix. The first match opens an activity, switches a main tab, or asks before
 * dialing. Every screen is started from the activity given to the constructor, and relative paths
 * are joined to the website base in the application's config. A tag that matches no branch does
 * nothing.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.HiApplication;
import com.evtavio.ysc.dongdongdaojia.ui.activities.group.GroupListProductActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.group.MygroupListActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.more.LotteryActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductDetailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductOrdersActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.StoresActivity;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;
import com.evtavio.ysc.dongdongdaojia.utils.ToastUtil;

/**
 * One instance can serve many views, because all per-click data comes from the clicked view's tag.
 */
public class OnWebClickListener implements View.OnClickListener {
    private Activity activity;
    private HiApplication app;
    /**
     * Callers must go through the activity constructor, because every branch needs an activity.
     */
    private OnWebClickListener() {}
    public OnWebClickListener(Activity activity) {
        this.activity = activity;
        // The cast requires the application object to be a HiApplication; any other type throws
        // ClassCastException when the listener is built.
        app = (HiApplication) activity.getApplication();
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            final String phoneString;
            // Any tag object works, since only its toString() value is used as the link.
            String strUrl = v.getTag().toString();
            if (strUrl != null && !strUrl.isEmpty()) {
                if (strUrl.startsWith("tel://")) {

                    phoneString = strUrl.replace("tel://", "");
                    Dialog phoneDialog = new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.dialog_title_dial))
                            .setMessage(phoneString)
                            .setPositiveButton(R.string.button_title_dial, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The call is posted to mHandler instead of being started
                                    // inside the button callback; ACTION_CALL dials at once
                                    // without the dialer screen, which on Android needs the
                                    // CALL_PHONE permission.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent myIntentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneString));
                                            activity.startActivity(myIntentDial);
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(R.string.button_title_cancel, null)
                            .create();
                    // Back and outside touches cannot close the dialog, so it ends only through
                    // the dial or cancel button.
                    phoneDialog.setCancelable(false);
                    phoneDialog.show();
                }
                else if (strUrl.contains("/Appshop/StoreList")) {
                    // This test runs before the web-address branch, so even a full http address
                    // that contains this path opens the native store screen instead of
                    // WebViewActivity.
                    Intent intent = new Intent(activity, StoresActivity.class);
                    activity.startActivity(intent);
                }
                else if(strUrl.startsWith("http") || strUrl.startsWith("/")) {
                    if (!strUrl.startsWith("http")) {
                        // Plain concatenation: the tag "/a/b" becomes WebSite followed by "/a/b",
                        // so any trailing slash on WebSite and the leading slash here are both
                        // kept.
                        strUrl =  app.getAppConfig().WebSite+strUrl;
                    }
                    Log.i("web url", "onClick: "+strUrl);
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("webUrl", strUrl);
                    activity.startActivity(intent);
                }
                else if(strUrl.equals("page:FightGroupList")) {
                    Intent intent = new Intent(activity, GroupListProductActivity.class);
                    intent.putExtra("title", "拼团");
                    activity.startActivity(intent);
                }
                else if(strUrl.equals("page:MyFightGroups")) {
                    Intent intent = new Intent(activity, MygroupListActivity.class);
                    activity.startActivity(intent);
                }
                else if(strUrl.equals("page:OrderCenter")) {
                    ((HiApplication) activity.getApplication()).getMain().changeTabs(3);
                }
                else if(strUrl.equals("page:ShoppingCart")) {
                    ((HiApplication) activity.getApplication()).getMain().changeTabs(2);
                }
                else if(strUrl.equals("page:Category")) {
                    ((HiApplication) activity.getApplication()).getMain().changeTabs(1);
                }
                else if(strUrl.equals("page:OrderList")) {
                    // The order list and the shake page need a valid access token; without one,
                    // only a login prompt toast appears and nothing opens.
                    if(AppUtils.IsValidAccessToken()){
                        Intent intent = new Intent(activity, ProductOrdersActivity.class);
                        intent.putExtra(ProductOrdersActivity.INTENT_PARAM_STATUS, "0");
                        activity.startActivity(intent);
                    }
                    else {
                        ToastUtil.showToast(R.string.toast_login_prompts, activity);
                    }
                }
                else if(strUrl.equals("page:Shake")) {
                    if(AppUtils.IsValidAccessToken()){
                        Intent intent = new Intent(activity, LotteryActivity.class);
                        intent.putExtra("points", "0");
                        activity.startActivity(intent);
                    }
                    else {
                        ToastUtil.showToast(R.string.toast_login_prompts, activity);
                    }
                }
                else if(strUrl.startsWith("evtavio://webShowProduct/null/")) {
                    // Everything after the prefix is passed as the product id without checks, so a
                    // tag that is exactly the prefix sends an empty id.
                    String strId = strUrl.replace( "evtavio://webShowProduct/null/","");
                    Intent intent = new Intent(activity, ProductDetailActivity.class);
                    intent.putExtra(ProductDetailActivity.INTENT_PARAM_ID, strId);
                    activity.startActivity(intent);
                }
            }
        }
    }
    /**
     * The field is set during construction, so the Handler binds to the Looper of the thread that
     * built the listener; only the dial button uses it.
     */
    private Handler mHandler = new Handler();
}
