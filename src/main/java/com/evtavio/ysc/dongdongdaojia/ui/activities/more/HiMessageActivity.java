/*
 * Lists stored push messages, newest first, reloading them from the local ActiveAndroid table on
 * every resume. Tapping a message wraps its notification id and extra data in a GTTransmitMessage
 * and runs NotificationClickedReceiver directly, as a notification tap would. It then marks the
 * in-memory item read and redraws the list.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.database.tMessage;
import com.evtavio.ysc.dongdongdaojia.entities.UserInfoVo;
import com.evtavio.ysc.dongdongdaojia.receivers.NotificationClickedReceiver;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivity;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 我的消息：保存下来的推送消息，最新的在前；点击后标为已读并像点击通知一样打开
 */
public class HiMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView messageListView;
    /**
     * Backs the adapter in display order, so onItemClick looks items up by their list position.
     */
    private List<tMessage> messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hi_message);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        messageListView = (ListView) findViewById(R.id.messageListView);
        messageListView.setEmptyView(findViewById(R.id.emptyTV));
        messageListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 与个人中心的未读提示同样的范围：广播消息（userId 0）和当前用户的消息
        UserInfoVo user = Preferences.getMemberinfo();
        if (user != null) {
            // A logged-in member sees broadcast rows (userId 0) plus their own; otherwise only
            // broadcast rows are listed. Descending Id puts the newest inserted rows first.
            messages = new Select().from(tMessage.class).where("userId = 0 or userId = ?", user.UID).orderBy("Id desc").execute();
        } else {
            messages = new Select().from(tMessage.class).where("userId = 0").orderBy("Id desc").execute();
        }
        // Created once per reload and shared by every row's getView.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        messageListView.setAdapter(new ArrayAdapter<tMessage>(this, android.R.layout.simple_list_item_2, android.R.id.text1, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                tMessage m = getItem(position);
                TextView title = (TextView) v.findViewById(android.R.id.text1);
                // Status 0 marks a message as unread; such rows get a leading bullet and a
                // different title color.
                title.setText((m.status == 0 ? "● " : "") + m.title);
                title.setTextColor(m.status == 0 ? 0xff333333 : 0xff999999);
                ((TextView) v.findViewById(android.R.id.text2)).setText(
                        m.content + (m.createdAt == null ? "" : "\n" + format.format(m.createdAt)));
                return v;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        tMessage m = messages.get(position);
        // 交给通知点击的处理：标为已读，打开消息里的链接或商品
        Intent intent = new Intent(this, NotificationClickedReceiver.class);
        // extraData must be non-null, because it is encoded to UTF-8 bytes for the payload.
        intent.putExtra("message", new GTTransmitMessage(m.notificationId, m.extraData.getBytes(Charset.forName("UTF-8"))));
        // The receiver runs synchronously on this thread rather than through a broadcast.
        new NotificationClickedReceiver().onReceive(this, intent);
        // Only the in-memory item changes here, so the row redraws as read right away; nothing is
        // saved in this method.
        m.status = 1;
        ((ArrayAdapter<?>) messageListView.getAdapter()).notifyDataSetChanged();
    }
}
