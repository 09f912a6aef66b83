// Stand-in for Umeng social's UMSocialService: shares through Android's ACTION_SEND chooser; third-party
// sign-in answers "cancelled" unless a test has set an account for the platform with setAccount.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
    private static final Map<SHARE_MEDIA, Map<String, Object>> accounts = new EnumMap<>(SHARE_MEDIA.class);

    private final SocializeConfig config = new SocializeConfig();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseShareContent shareMedia;

    /**
     * The account the platform signs in with (keys as the platform answers, e.g. "openid", "uid",
     * "screen_name"); null signs out, so sign-in is cancelled again.
     */
    public static void setAccount(SHARE_MEDIA platform, Map<String, Object> account) {
        if (account == null) accounts.remove(platform); else accounts.put(platform, account);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final Map<String, Object> account = accounts.get(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    listener.onCancel(platform);
                    return;
                }
                Bundle value = new Bundle();
                for (Map.Entry<String, Object> e : account.entrySet()) {
                    value.putString(e.getKey(), String.valueOf(e.getValue()));
                }
                listener.onComplete(value, platform);
            }
        });
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, final UMDataListener listener) {
        listener.onStart();
        final Map<String, Object> account = accounts.get(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    listener.onComplete(-1, null);
                } else {
                    listener.onComplete(200, new HashMap<>(account));
                }
            }
        });
    }

    public void setShareMedia(BaseShareContent media) {
        shareMedia = media;
    }

    public void openShare(Activity activity, boolean closeAfterShare) {
        String text = shareMedia.getShareContent();
        String url = shareMedia.getTargetUrl();
        if (url != null && !url.isEmpty() && (text == null || !text.contains(url))) {
            text = text == null ? url : text + " " + url;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, shareMedia.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, shareMedia.getTitle()));
    }
}
