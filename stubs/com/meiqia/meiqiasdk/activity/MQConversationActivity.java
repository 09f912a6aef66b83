// Stand-in for the Meiqia SDK's MQConversationActivity: the chat service can't be had, so it shows whom the conversation was opened for.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.meiqia.core.MQManager;

import java.util.Map;

public class MQConversationActivity extends Activity {
    public static final String EXTRA_CLIENT_INFO = "clientInfo";
    public static final String EXTRA_CUSTOMIZED_ID = "customizedId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder("客服会话");
        String id = getIntent().getStringExtra(EXTRA_CUSTOMIZED_ID);
        if (id == null) id = getIntent().getStringExtra("clientId");
        if (id != null) text.append("\n客户: ").append(id);
        @SuppressWarnings("unchecked")
        Map<String, String> info = (Map<String, String>) getIntent().getSerializableExtra(EXTRA_CLIENT_INFO);
        if (info == null) info = MQManager.getInstance(this).getClientInfo();
        for (Map.Entry<String, String> e : info.entrySet()) {
            text.append('\n').append(e.getKey()).append(": ").append(e.getValue());
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
