package com.evtavio.ysc.dongdongdaojia.widgets;

import android.content.Context;
import android.util.AttributeSet;

import org.xwalk.core.XWalkView;

/**
 * The Crosswalk web view used for pages with file inputs on Android 4.4: the same page bridge
 * ({@link HiWebView#JS_NAME}) as HiWebView.
 */
public class HiXWalkWebView extends XWalkView {
    private final HiWebView.JsBridge bridge = new HiWebView.JsBridge();

    public HiXWalkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same bridge class, so pages get the same window.android methods. Only bridge calls
        // reach the sink, since this class registers no page clients.
        addJavascriptInterface(bridge, HiWebView.JS_NAME);
    }

    public void setOnWebViewEvent(HiWebView.OnWebViewEvent event) {
        bridge.event = event;
    }
}
