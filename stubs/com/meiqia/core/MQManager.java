// Stand-in for the Meiqia SDK's MQManager: keeps the client info the conversation screen shows.
package com.meiqia.core;

import android.content.Context;

import com.meiqia.core.callback.OnClientInfoCallback;

import java.util.HashMap;
import java.util.Map;

public class MQManager {
    private static MQManager instance;

    private final HashMap<String, String> clientInfo = new HashMap<>();

    public static synchronized MQManager getInstance(Context context) {
        if (instance == null) instance = new MQManager();
        return instance;
    }

    public void setClientInfo(Map<String, String> info, OnClientInfoCallback callback) {
        clientInfo.clear();
        clientInfo.putAll(info);
        callback.onSuccess();
    }

    /** The client info last set. */
    public HashMap<String, String> getClientInfo() {
        return clientInfo;
    }
}
