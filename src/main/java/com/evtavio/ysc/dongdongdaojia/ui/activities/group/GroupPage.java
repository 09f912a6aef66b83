/*
 * Base for one scrollable page of the two-page group-buy detail view. It keeps the activity, the
 * page's ScrollView root, and an HttpUtil whose callbacks come back to this object. It answers the
 * snap container's top and bottom checks from the scroll position. Subclasses send their own
 * requests and handle OnSuccess, while errors and timeouts are shown here as short toasts.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.group;

import android.app.Activity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.HiApplication;
import com.evtavio.ysc.dongdongdaojia.utils.HttpUtil;
import com.evtavio.ysc.dongdongdaojia.widgets.group.CompatibleTwoPageView;

/**
 * 拼团商品详情的一页（可滚动），自己请求数据，出错时提示
 */
abstract class GroupPage implements CompatibleTwoPageView.SnapPage, HttpUtil.HttpEventListener {
    protected final Activity context;
    protected final ScrollView rootView;
    protected final HiApplication app;
    protected final HttpUtil http;

    GroupPage(Activity context, View rootView, HiApplication app) {
        this.context = context;
        this.rootView = (ScrollView) rootView;
        this.app = app;
        http = new HttpUtil(context, this);
    }

    @Override
    public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
        Toast.makeText(context, ErrorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnTimeOut(int RequestCode) {
        Toast.makeText(context, R.string.request_time_out, Toast.LENGTH_SHORT).show();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public boolean isAtTop() {
        return rootView.getScrollY() == 0;
    }

    @Override
    public boolean isAtBottom() {
        // The bottom is reached when the scroll offset plus the visible height covers the first
        // child's height, e.g. 600 + 800 >= 1400. This needs the ScrollView to have a child.
        return rootView.getScrollY() + rootView.getHeight() >= rootView.getChildAt(0).getHeight();
    }
}
