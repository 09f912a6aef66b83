/*
 * Runs each GET or form POST on its own new thread and reports the outcome through a main-looper
 * Handler, so listener callbacks run on the main thread. The public get and post methods build the
 * final URL or form body with encode and hand it to request. A non-null body is what makes request
 * use POST. Cookies from the shared HttpAndWebCookieManager are attached before sending and stored
 * from the response. Every callback passes back the caller's request code so one listener can tell
 * requests apart.
 */
package com.evtavio.ysc.dongdongdaojia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 异步Http请求：在后台线程中执行，结果在主线程中回调
 */
public class HttpUtil {

    /**
     * Each request ends in one of these three callbacks, invoked on the main thread.
     */
    public interface HttpEventListener {
        void OnTimeOut(int RequestCode);

        void OnSuccess(int RequestCode, String content);

        void OnError(int RequestCode, int ErrorCode, String ErrorMsg);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 为true时发送统计用的t_sessionId Cookie
     */
    public boolean needAnalyseCookie;

    private Context context;
    private HttpEventListener listener;

    public HttpUtil(Context context, HttpEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void get(String url, int code, int x) {
        request(url, code, null);
    }

    public void get(String url, Map<String, String> params, int code, int x) {
        String query = encode(params);
        // The query is appended with & when the URL already has a ?, and with ? otherwise; "a?b=1"
        // with c = "d e" becomes "a?b=1&c=d+e". A null or empty map leaves the URL unchanged.
        request(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query, code, null);
    }

    public void post(String url, int code, Map<String, String> params) {
        // encode never returns null, so even an empty map is sent as a POST with an empty body.
        request(url, code, encode(params));
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                try {
                    // Keys and values are URL-encoded as UTF-8 and joined with &; a null value is
                    // written as an empty value, as in "k=".
                    sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException ignored) {
                }
            }
        }
        return sb.toString();
    }

    private void request(final String url, final int code, final String body) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // A connect timeout of 15 s and a read timeout of 30 s; either one raises
                    // SocketTimeoutException, which leads to OnTimeOut.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    HttpAndWebCookieManager cookies = HttpAndWebCookieManager.getInstance();
                    cookies.setCookie(conn);
                    // The flag is read on the background thread when the request runs, not when it
                    // is queued.
                    if (needAnalyseCookie) {
                        cookies.setAnalyseCookie(conn, context);
                    }
                    if (body != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    // Reading the status sends the request. Cookies are stored before the status
                    // is checked, so error responses update them too.
                    final int status = conn.getResponseCode();
                    cookies.storeCookie(conn);
                    // Statuses of 400 and above report the status code and message, and the body
                    // is not read.
                    if (status >= 400) {
                        final String msg = conn.getResponseMessage();
                        handler.post(new Runnable() {
                            public void run() {
                                listener.OnError(code, status, msg);
                            }
                        });
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[8192];
                    // Reads until end of stream (-1) and decodes the whole body as UTF-8.
                    for (int n; (n = in.read(b)) > 0; ) {
                        buf.write(b, 0, n);
                    }
                    in.close();
                    final String content = buf.toString("UTF-8");
                    handler.post(new Runnable() {
                        public void run() {
                            listener.OnSuccess(code, content);
                        }
                    });
                } catch (SocketTimeoutException e) {
                    handler.post(new Runnable() {
                        public void run() {
                            listener.OnTimeOut(code);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        public void run() {
                            listener.OnError(code, -1, e.getMessage());
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
