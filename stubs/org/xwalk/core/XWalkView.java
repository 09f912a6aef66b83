// Stand-in for Crosswalk's XWalkView: a frame holding the platform WebView, with the load/reload/JS-interface calls the app makes.
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class XWalkView extends FrameLayout {

    private final WebView webView;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Loads the url, or shows content (HTML) as the page at that url when it is not null. */
    public void load(String url, String content) {
        if (content == null) webView.loadUrl(url);
        else webView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void reload(int mode) {
        webView.reload();
    }
}
