/*
 * Reacts to a click on a push notification. It reads the GTTransmitMessage carried in the
 * "message" extra and turns its payload into a JSON object. It marks the matching stored tMessage
 * row, then builds an Intent for either a web page or a product detail screen, which onReceive
 * starts in a new task.
 */
package com.evtavio.ysc.dongdongdaojia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.activeandroid.query.Select;
import com.evtavio.ysc.dongdongdaojia.database.tMessage;
import com.evtavio.ysc.dongdongdaojia.jservices.GTPushIntentService;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductDetailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.WebViewActivity;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONObject;

public class NotificationClickedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra must hold a GTTransmitMessage, since any other serializable type makes this
        // cast throw.
        GTTransmitMessage message = (GTTransmitMessage) intent.getSerializableExtra("message");

        // 接收到通知栏点击的消息，进行处理，这里简单地进行一个跳转
        try {
            // A decoding failure from getMessageObject is only printed, so no screen opens for
            // that click.
            Intent activityIntent = getIntentForClickedNotification(context, message);
            // 消息中既没有链接也没有商品时不跳转
            if (activityIntent != null) {
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(activityIntent);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * 处理通知栏点击事件
     *
     * @param msg 服务器节点端的信息
     */
    private Intent getIntentForClickedNotification(Context context, GTTransmitMessage msg)
            throws UnsupportedEncodingException {
        final JSONObject msgObj = GTPushIntentService.getMessageObject(msg);
        Intent intent = null;
        // Marks the stored message with this task id as status 1, when its row is still there.
        final tMessage t_message = new Select().from(tMessage.class).where("notificationId = ?", msg.getTaskId()).executeSingle();
        if (t_message != null) {
            t_message.status = 1;
            t_message.save();
        }

        String url = msgObj.optString("url");
        // optString returns an empty string for a missing key, so an absent url skips the web
        // screen.
        if (!url.isEmpty()) {
            String lowerUrl = url.toLowerCase(Locale.CHINA);
            if (!lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://")) {
                url = "http://" + url;
            }
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("webUrl", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  // 告诉系统启动子Activity需要Task,否则无法启动activity
        }

        String pId = msgObj.optString("productid");
        // This runs after the url check, so when both keys are present the product screen replaces
        // the web Intent.
        if (!pId.isEmpty()) {
            intent = new Intent(context, ProductDetailActivity.class);
            intent.putExtra(ProductDetailActivity.INTENT_PARAM_ID, pId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  // 告诉系统启动子Activity需要Task,否则无法启动activity
        }

        // This is null when the payload has neither key.
        return intent;
    }
}
