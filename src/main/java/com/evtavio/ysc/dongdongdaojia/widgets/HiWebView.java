/*
 * Sets up a WebView with JavaScript and DOM storage, and routes everything the host screen needs
 * to one OnWebViewEvent sink held by the shared JsBridge. Page start, finish and title events come
 * from the WebViewClient and WebChromeClient, and file inputs come from the chooser callbacks.
 * Calls the page makes on the bridge object arrive on a WebView background thread, and JsBridge
 * posts them to the main looper. Until setOnWebViewEvent supplies a sink, all of these are
 * dropped.
 */
package com.evtavio.ysc.dongdongdaojia.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's WebView. Page events (title, loading, file inputs) and the page's calls of the
 * JavaScript object {@link #JS_NAME} go to the OnWebViewEvent sink, always on the main thread.
 */
public class HiWebView extends WebView {
    /** Name of the bridge object in the pages: window.android.goHome(0) and so on. */
    public static final String JS_NAME = "android";

    /**
     * The sink a host screen implements; the clients and JsBridge call it only while it is set.
     */
    public interface OnWebViewEvent {
        void onSetTitle(String title);

        void onScan(String calBack);

        void onOpenPage(String Url);

        void onLogin(String callBack, String params);

        void onRegister(String callBack, String params);

        void onCameraCall(String flag, String postUrl);

        void showLoading();

        void hiddenLoading();

        void updateState(String params);

        void clearLogin();

        void payOrder(String orderInfoString, String callbackFun);

        void wxPayOrder(String orderInfoString, String callbackFun);

        void goHome(int page);

        void share(String content);

        void onOpenFile(ValueCallback<Uri> uploadFile);

        void onOpenFile1(ValueCallback<Uri[]> uploadFile, WebChromeClient.FileChooserParams fileChooserParams);

        void onFindProductByCoupon(String couponId);

        void isShowMQ(String url);

        void closeMQ();

        void goFightGroupList();

        void goProductList();

        void goShake();

        void goOrderList();
    }

    /**
     * The clients below read bridge.event too, so page calls and page events share one sink.
     */
    private final JsBridge bridge = new JsBridge();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public HiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Exposes the bridge's @JavascriptInterface methods to every loaded page under JS_NAME.
        addJavascriptInterface(bridge, JS_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start shows the loading state and passes the new URL to isShowMQ.
                if (bridge.event != null) {
                    bridge.event.showLoading();
                    bridge.event.isShowMQ(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (bridge.event != null) bridge.event.hiddenLoading();
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (bridge.event != null) bridge.event.onSetTitle(title);
            }

            // file inputs before Android 5.0 (these overloads are called by the system, not overridden)
            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                // Older WebViews find these openFileChooser overloads by signature; all three
                // forward to onOpenFile and ignore the accept type and capture arguments.
                if (bridge.event != null) bridge.event.onOpenFile(uploadFile);
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                openFileChooser(uploadFile);
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                openFileChooser(uploadFile);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> uploadFile, FileChooserParams params) {
                // With no sink, returning false leaves the chooser to the WebView's default
                // handling. Returning true means the sink now owns uploadFile and must invoke it,
                // with null to cancel.
                if (bridge.event == null) return false;
                bridge.event.onOpenFile1(uploadFile, params);
                return true;
            }
        });
    }

    public void setOnWebViewEvent(OnWebViewEvent event) {
        // Setting null stops all events, including page calls already posted but not yet run.
        bridge.event = event;
    }

    /** The object the pages call; each call runs on the main thread. Also used by HiXWalkWebView. */
    public static class JsBridge {
        /**
         * Package-private so HiXWalkWebView can set it; it is read on the main thread, inside post
         * and by the clients.
         */
        OnWebViewEvent event;
        private final Handler main = new Handler(Looper.getMainLooper());

        private void post(final Runnable call) {
            // The sink is checked when the call runs, not when it was queued, so a call is dropped
            // if the sink was cleared in between.
            main.post(() -> {
                if (event != null) call.run();
            });
        }

        /**
         * On API 17 and later, only methods with this annotation are callable from the page.
         */
        @JavascriptInterface
        public void onSetTitle(String title) {
            post(() -> event.onSetTitle(title));
        }

        @JavascriptInterface
        public void onScan(String callBack) {
            post(() -> event.onScan(callBack));
        }

        @JavascriptInterface
        public void onOpenPage(String url) {
            post(() -> event.onOpenPage(url));
        }

        @JavascriptInterface
        public void onLogin(String callBack, String params) {
            post(() -> event.onLogin(callBack, params));
        }

        @JavascriptInterface
        public void onRegister(String callBack, String params) {
            post(() -> event.onRegister(callBack, params));
        }

        @JavascriptInterface
        public void onCameraCall(String flag, String postUrl) {
            post(() -> event.onCameraCall(flag, postUrl));
        }

        @JavascriptInterface
        public void showLoading() {
            // The page can drive the loading state directly, in addition to the automatic calls on
            // page start and finish.
            post(() -> event.showLoading());
        }

        @JavascriptInterface
        public void hiddenLoading() {
            post(() -> event.hiddenLoading());
        }

        @JavascriptInterface
        public void updateState(String params) {
            post(() -> event.updateState(params));
        }

        @JavascriptInterface
        public void clearLogin() {
            post(() -> event.clearLogin());
        }

        @JavascriptInterface
        public void payOrder(String orderInfoString, String callbackFun) {
            post(() -> event.payOrder(orderInfoString, callbackFun));
        }

        @JavascriptInterface
        public void wxPayOrder(String orderInfoString, String callbackFun) {
            post(() -> event.wxPayOrder(orderInfoString, callbackFun));
        }

        @JavascriptInterface
        public void goHome(int page) {
            // The page's JavaScript number is converted to int for this argument.
            post(() -> event.goHome(page));
        }

        @JavascriptInterface
        public void share(String content) {
            post(() -> event.share(content));
        }

        @JavascriptInterface
        public void onFindProductByCoupon(String couponId) {
            post(() -> event.onFindProductByCoupon(couponId));
        }

        @JavascriptInterface
        public void isShowMQ(String url) {
            // The same call also runs automatically at each page start; this entry lets the page
            // trigger it with a URL of its choice.
            post(() -> event.isShowMQ(url));
        }

        @JavascriptInterface
        public void closeMQ() {
            post(() -> event.closeMQ());
        }

        @JavascriptInterface
        public void goFightGroupList() {
            post(() -> event.goFightGroupList());
        }

        @JavascriptInterface
        public void goProductList() {
            post(() -> event.goProductList());
        }

        @JavascriptInterface
        public void goShake() {
            post(() -> event.goShake());
        }

        @JavascriptInterface
        public void goOrderList() {
            post(() -> event.goOrderList());
        }
    }
}
