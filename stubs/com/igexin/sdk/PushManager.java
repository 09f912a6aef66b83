// Stand-in for the Getui SDK's PushManager: starts the push service, makes this install's client id and hands it
// (once per initialize, as a real client id arrives once per start), and messages sent with sendTransmitMessage
// (the push server's part), to the registered intent service.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();

    private Context appContext;
    private Class<?> intentService;
    private String clientId;
    private boolean clientIdDue;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<?> pushService) {
        appContext = context.getApplicationContext();
        appContext.startService(new Intent(appContext, pushService));
        SharedPreferences prefs = appContext.getSharedPreferences("getui", Context.MODE_PRIVATE);
        clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).apply();
        }
        clientIdDue = true;
        sendClientId();
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        appContext = context.getApplicationContext();
        intentService = service;
        sendClientId();
    }

    public String getClientid(Context context) {
        return clientId;
    }

    /** Pushes a pass-through message with the given payload to the registered intent service. */
    public static void sendTransmitMessage(String taskId, byte[] payload) {
        instance.toIntentService(new Intent().putExtra(GTIntentService.EXTRA_MESSAGE, new GTTransmitMessage(taskId, payload)));
    }

    private void sendClientId() {
        if (clientIdDue && intentService != null) {
            clientIdDue = false;
            toIntentService(new Intent().putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
        }
    }

    private void toIntentService(Intent intent) {
        appContext.startService(intent.setClass(appContext, intentService));
    }
}
