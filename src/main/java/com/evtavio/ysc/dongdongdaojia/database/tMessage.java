/*
 * Stores a pushed message as an ActiveAndroid model in the Messages table. Its two helpers parse
 * extraData as a JSON object on every call rather than caching it. getType reads the numeric
 * "type" key. getTypeContent picks a link or product id from the same object and returns an empty
 * string when neither is present.
 */
package com.evtavio.ysc.dongdongdaojia.database;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@Table(name = "Messages")
public class tMessage extends Model {
    @Column(name = "UserId")
    public int userId;

    @Column(name = "NotificationId")
    public String notificationId;

    @Column(name = "Content")
    public String content;

    @Column(name = "ExtraData")
    public String extraData;

    @Column(name = "MessageType")
    public int messageType;

    @Column(name = "Title")
    public String title;

    @Column(name = "CreatedAt")
    public Date createdAt;

    @Column(name = "Status")
    public int status;

    public boolean isMQ = false;

    /**
     * Returns the "type" value of extraData as an int, e.g. {"type":"3"} gives 3; an absent or
     * empty key, JSON that is not an object, or a parse error gives 1.
     */
    public int getType() {
        try {
            JSONTokener jsonParser = new JSONTokener(extraData);
            JSONObject jsonValue = (JSONObject) jsonParser.nextValue();
            String type = jsonValue.optString("type");
            Log.v("type_msg", type);
            if (!type.isEmpty())
                return Integer.parseInt(type);
        } catch (JSONException | ClassCastException e) {
            e.printStackTrace();
        }
        return 1;
    }

    public String getTypeContent() {
        try {
            JSONTokener jsonParser = new JSONTokener(extraData);
            JSONObject jsonValue = (JSONObject) jsonParser.nextValue();
            String typeContent = jsonValue.optString("url");
            if (!typeContent.isEmpty()) {
                String lowerUrl = typeContent.toLowerCase(Locale.CHINA);
                if (!lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://")) {
                    typeContent = "http://" + typeContent;
                }
                return typeContent;
            } else {
                typeContent = jsonValue.optString("productid");
                if (!typeContent.isEmpty())
                    return typeContent;
            }
        } catch (JSONException | ClassCastException e) {
            e.printStackTrace();
        }
        return "";
    }
}
