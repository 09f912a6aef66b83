/*
 * Bridges cookies between plain HttpURLConnection requests and WebView pages through one lazily
 * created singleton. HTTP cookies live in a java.net.CookieManager store keyed by URL path:
 * storeCookie saves Set-Cookie headers after a response, and setCookie replays them as a Cookie
 * header before a request. initWebCookieManager must run with a HiApplication before
 * setWebCookies, setWebUserCoordinateCookie or removeAllCookies, because those use WebView fields
 * that stay null until then. setWebCookies pushes a t_sessionId cookie plus stored HTTP cookies
 * into the WebView store.
 */
package com.evtavio.ysc.dongdongdaojia.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.evtavio.ysc.dongdongdaojia.app.HiApplication;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

/**
 * 描述：管理Http请求的Cookie和WebView中的Cookie
 */
public class HttpAndWebCookieManager {
    /**
     * Created once in getInstance and kept in memory, so stored HTTP cookies last only for the
     * process lifetime.
     */
    private CookieManager cookieManager;
    private static HttpAndWebCookieManager httpAndWebCookieManager;

    private CookieSyncManager cookieSyncManager;
    private android.webkit.CookieManager webCookieManager;
    private Application application;

    private HttpAndWebCookieManager() {
    }

    public static synchronized HttpAndWebCookieManager getInstance() {
        if (httpAndWebCookieManager == null) {
            httpAndWebCookieManager = new HttpAndWebCookieManager();
            httpAndWebCookieManager.cookieManager = new CookieManager();
        }
        return httpAndWebCookieManager;
    }

    /**
     * Initializes only once; later calls keep the first Application and return the same instance
     * for chaining.
     */
    public synchronized HttpAndWebCookieManager initWebCookieManager(Application app) {
        if (cookieSyncManager == null) {
            cookieSyncManager = CookieSyncManager.createInstance(app);
            webCookieManager = android.webkit.CookieManager.getInstance();
            webCookieManager.setAcceptCookie(true);
            application = app;
        }
        return this;
    }

    /**
     * 描述：保存连接中的Cookie到CookieStore中
     *
     * @param connection Cookie服务器返回的Http连接
     */
    public void storeCookie(HttpURLConnection connection) throws URISyntaxException {
        String cookieProperty = "Set-Cookie";
        List<String> cookie = connection.getHeaderFields().get(cookieProperty);
        if (cookie != null) {
            for (String cookieString : cookie) {
                // The store key is a URI built from the path alone, so the host is ignored. Only
                // the first cookie that HttpCookie.parse returns for each header value is kept.
                cookieManager.getCookieStore().add(new URI(connection.getURL().getPath()), HttpCookie.parse(cookieString).get(0));
            }
        }
    }

    /**
     * 描述：发送保存在CookieStore中的cookie到服务器
     *
     * @param connection 正在发送Http请求的连接
     */
    public void setCookie(HttpURLConnection connection) throws URISyntaxException {
        // Also installs this manager as the process-wide default CookieHandler, which
        // HttpURLConnection consults for requests.
        CookieManager.setDefault(cookieManager);
        List<HttpCookie> cookies = cookieManager.getCookieStore().get(new URI(connection.getURL().getPath()));
        String cookiesStr = "";

        for (int i = 0; i < cookies.size(); i++) {
            // Each cookie is followed by ";", so cookies a=1 and b=2 become "a=1;b=2;".
            cookiesStr = String.format("%s%s;", cookiesStr, cookies.get(i).toString());//带;分割多个cookie
        }
        if (!StringUtil.isEmpty(cookiesStr)) {
            connection.setRequestProperty("Cookie", cookiesStr);
        }

    }

    public void setWebCookies(String strNavUrl) {
        //保存到web的cookies中，供打开的web使用
        String vid = ((HiApplication)application).getVID();
        // Written before the existing cookie string is read back, so the t_sessionId from the
        // application's VID is part of what is re-applied.
        webCookieManager.setCookie(strNavUrl, "t_sessionId=" + vid + ";path=/;domain=");
        String existCookie = webCookieManager.getCookie(strNavUrl);
        if (!StringUtil.isEmpty(existCookie)) {
            webCookieManager.setCookie(strNavUrl, existCookie);
            Log.i("web cookie", existCookie);
        }

        setWebUserCoordinateCookie(strNavUrl);

        // Runs after the coordinate cookies are copied, so they are included in the sync.
        cookieSyncManager.getInstance().sync();
    }

    public void setWebUserCoordinateCookie(String strNavUrl) {
        try {
            String url="http://www.shop.example//AppShop/AppShopHandler.ashx?action=GetNearestStore";
            // The key is the path of the fixed handler URL with the query excluded, so this finds
            // cookies that storeCookie saved from a response at that same path. Errors are only
            // printed, and no cookies are copied.
            List<HttpCookie> cookies = cookieManager.getCookieStore().get(new URI(new URL(url).getPath()));

            for (int i = 0; i < cookies.size(); i++) {
                String cookieStr= cookies.get(i).toString();
                webCookieManager.setCookie(strNavUrl, cookieStr);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 描述：为Http连接设置统计用的t_sessionId Cookie
     *
     * @param connection 即将被打开的连接
     * @param context    可以是application或者activity
     */
    public void setAnalyseCookie(HttpURLConnection connection, Context context) throws URISyntaxException {
        HiApplication application;
        if (context instanceof HiApplication) {
            application = (HiApplication) context;
        } else {
            application = (HiApplication) ((Activity) context).getApplication();
        }
        // setRequestProperty replaces any existing Cookie header, so cookies added earlier by
        // setCookie are lost if that call came first.
        connection.setRequestProperty("Cookie", "t_sessionId=" + application.getVID());
    }

    public void removeAllCookies(){
        // Clears WebView session and persistent cookies and syncs them before emptying the HTTP
        // cookie store.
        webCookieManager.removeSessionCookie();
        webCookieManager.removeAllCookie();
        cookieSyncManager.sync();

        cookieManager.getCookieStore().removeAll();
    }
}
