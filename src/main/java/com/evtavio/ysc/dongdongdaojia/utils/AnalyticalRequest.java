/*
 * Sends page-view statistics to a fixed traffic endpoint without waiting for or returning any
 * result. Each public wrapper fixes a page-type code and fills in the optional product, activity
 * and store ids, then delegates to postPageAnalyticalRequest. That method builds the form
 * parameters, adds the session token when one is valid, and posts through HttpUtil. Its listener
 * only logs, so callers never learn whether the post succeeded.
 */
package com.evtavio.ysc.dongdongdaojia.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.evtavio.ysc.dongdongdaojia.app.Preferences;

import java.util.HashMap;
import java.util.Map;

public class AnalyticalRequest {
    private static final String TAG = "AnalyticalRequest";
    /**
     * Uses page type "1", the same code that postSingleStoreHomePageAnalyticalRequest sends; the
     * two calls differ only in whether StoreId is present.
     */
    public static void postHomePageAnalyticalRequest(Context ctx) {
        postPageAnalyticalRequest(ctx, "1", null, null, null);
    }

    public static void postStoresHomePageAnalyticalRequest(Context ctx) {
        postPageAnalyticalRequest(ctx, "0", null, null, null);
    }

    public static void postSingleStoreHomePageAnalyticalRequest(Context ctx, @NonNull String storeId) {
        postPageAnalyticalRequest(ctx, "1", null, null, storeId);
    }

    public static void postProductDetailPageAnalyticalRequest(Context ctx, @NonNull String productId, @NonNull String activityType) {
        postPageAnalyticalRequest(ctx, "3", productId, activityType, null);
    }

    public static void postStoreProductDetailPageAnalyticalRequest(Context ctx, @NonNull String productId, @NonNull String activityType, @NonNull String storeId) {
        postPageAnalyticalRequest(ctx, "3", productId, activityType, storeId);
    }

    public static void postProductListPageAnalyticalRequest(Context ctx) {
        postPageAnalyticalRequest(ctx, "2", null, null, null);
    }

    public static void postStoreProductListPageAnalyticalRequest(Context ctx, @NonNull String storeId) {
        postPageAnalyticalRequest(ctx, "2", null, null, storeId);
    }

    public static void postOtherPageAnalyticalRequest(Context ctx) {
        postPageAnalyticalRequest(ctx, "99", null, null, null);
    }

    public static void postStoreOtherPageAnalyticalRequest(Context ctx, @NonNull String storeId) {
        postPageAnalyticalRequest(ctx, "99", null, null, storeId);
    }

    /**
     * PageType and SourceId are always sent; each other key is added only when its argument is
     * non-null, so passing null omits the key entirely rather than sending an empty value.
     */
    public static void postPageAnalyticalRequest(Context ctx, String pageType, String productId, String activityType, String storeId) {
        // The timeout, error and success callbacks only write a log line, so failures are not
        // retried and nothing reaches the caller.
        HttpUtil http = new HttpUtil(ctx, new HttpUtil.HttpEventListener() {
            @Override
            public void OnTimeOut(int RequestCode) {
                Log.i(TAG, "OnTimeOut: ");
            }

            @Override
            public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
                Log.i(TAG, "OnError: ");
            }

            @Override
            public void OnSuccess(int RequestCode, String content) {
                Log.i(TAG, "OnSuccess: ");
            }
        });
        // Set before post is called, so the flag is already in place when HttpUtil sends the
        // request.
        http.needAnalyseCookie = true;
        String url = "https://www.shop.example//api/TrafficStatistics.ashx";
        Map<String, String> params = new HashMap<>();
        params.put("PageType", pageType);
        params.put("SourceId", "3");
        if (storeId != null) {
            params.put("StoreId", storeId);
        }
        if (productId != null) {
            params.put("ProductId", productId);
        }
        if (activityType != null) {
            params.put("ActivityType", activityType);
        }
        // SessionId is attached only for a logged-in user; after clearUserMemberInfo the token
        // equals the default sentinel, so the request goes out without it.
        if (AppUtils.IsValidAccessToken()) {
            params.put("SessionId", Preferences.getAccessToken());
        }

        // Request code 1 is passed back to the listener, which ignores it.
        http.post(url, 1, params);
    }
}
