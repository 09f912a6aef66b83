/*
 * Handles push SDK callbacks. Each transmitted payload is decoded as UTF-8 JSON, saved as an
 * unread tMessage row and announced on the main thread with a ReceiveMessageEvent. It is then
 * shown as a system notification, and a tap on it broadcasts to NotificationClickedReceiver. The
 * PushTitle and PushContent keys supply both the stored and the displayed title and text. When a
 * client id arrives and member info is stored, the id is sent to the server through
 * PushBindRequest together with the user id; the remaining callbacks only log.
 */
package com.evtavio.ysc.dongdongdaojia.jservices;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.database.tMessage;
import com.evtavio.ysc.dongdongdaojia.entities.UserInfoVo;
import com.evtavio.ysc.dongdongdaojia.events.ReceiveMessageEvent;
import com.evtavio.ysc.dongdongdaojia.receivers.NotificationClickedReceiver;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用推送服务PushIntentService
 */
public class GTPushIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    /**
     * Every Java platform supports UTF-8, so the caught exception is not expected in practice;
     * saving the message and notifying both happen inside showNotification.
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        try {
            showNotification(context, msg);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e(TAG, "onReceiveClientId: clientid = " + clientid);
        // Binding needs stored member info: without it the client id is only logged and never sent
        // to the server.
        UserInfoVo userInfo = Preferences.getMemberinfo();
        if(userInfo != null){
            PushBindRequest.saveClientIdAndToken(this, userInfo.UID, clientid);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.i(TAG, "onReceiveOnlineState: " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.i(TAG, "onReceiveCommandResult: " + cmdMessage);
    }

    private void showNotification(Context context, GTTransmitMessage message) throws UnsupportedEncodingException {

        // The row is saved and the event is queued before the notification is built, so the row
        // already exists when ReceiveMessageEvent reaches subscribers.
        dealWithMessageData(context, message);

        // A tap on the notification broadcasts to NotificationClickedReceiver, with the whole
        // transmitted message under the extra key "message".
        Intent intent = new Intent(context, NotificationClickedReceiver.class);
        intent.putExtra("message", message);
        // The task id gives each message its own request code, so each notification keeps its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, message.getTaskId().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // getMessageTitle and getMessageAlert each decode and parse the payload again; through
        // optString, a missing key gives an empty title or text.
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(getMessageTitle(message))
                .setContentText(getMessageAlert(message))
                .setSmallIcon(R.mipmap.ic_launcher);

        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // Auto-cancel removes the notification once it is tapped; the assignment replaces any
        // flags the builder set.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Only the default sound is used, and this replaces any defaults the builder set.
        notification.defaults = Notification.DEFAULT_SOUND;
        // The id is the current time in whole seconds, so 5200 ms and 5900 ms both give id 5: a
        // second notification posted within the same second takes the first one's place.
        notificationManager.notify((int) (System.currentTimeMillis() / 1000), notification);

    }

    /**
     * Saves the pushed message with its title, its text, the raw JSON payload and the push task id
     * as notificationId, all marked unread.
     */
    private void dealWithMessageData(Context context, GTTransmitMessage msg) throws UnsupportedEncodingException {
        tMessage t_message = new tMessage();
        t_message.title = getMessageTitle(msg);
        t_message.content = getMessageAlert(msg);
        t_message.extraData = getMessage(msg);
        t_message.notificationId = msg.getTaskId();
        // Integer.parseInt throws NumberFormatException for a non-numeric UID; with no stored
        // member the row is saved under user id 0.
        UserInfoVo user = Preferences.getMemberinfo();
        if (user != null) {
            t_message.userId = Integer.parseInt(user.UID);
        } else {
            t_message.userId = 0;
        }
        t_message.status = 0;//0为未查看
        t_message.createdAt = new Date();
        t_message.save();
        // With its default thread mode, EventBus delivers on the posting thread, so posting
        // through the main looper lets UI subscribers refresh directly.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ReceiveMessageEvent());
            }
        });
    }

    /**
     * Returns an empty object instead of null when parsing fails, so the callers' optString calls
     * give empty strings rather than failing.
     */
    public static JSONObject getMessageObject(GTTransmitMessage msg) throws UnsupportedEncodingException {
        JSONObject msgObj = new JSONObject();
        try {
            // Malformed JSON leaves the empty object: every field of it then reads as empty.
            msgObj = new JSONObject(getMessage(msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msgObj;
    }

    /**
     * Decodes the whole payload and logs it with the task id on every call. A single push runs
     * this five times: three times in dealWithMessageData (title, text and raw payload) and twice
     * while building the notification.
     */
    public static String getMessage(GTTransmitMessage msg) throws UnsupportedEncodingException {
        String message = new String(msg.getPayload(), 0, msg.getPayload().length, "UTF-8");
        Log.i(TAG, "onReceiveMessageData: " + message);
        Log.i(TAG, "taskId: " + msg.getTaskId());
        return message;
    }

    /**
     * Reads the PushTitle key, which is empty when the key is absent or the payload is not valid
     * JSON.
     */
    private String getMessageTitle(GTTransmitMessage msg) throws UnsupportedEncodingException {
        return getMessageObject(msg).optString("PushTitle");
    }

    /**
     * Reads the PushContent key, with the same empty result on a missing key or invalid JSON.
     */
    private String getMessageAlert(GTTransmitMessage msg) throws UnsupportedEncodingException {
        return getMessageObject(msg).optString("PushContent");
    }
}
