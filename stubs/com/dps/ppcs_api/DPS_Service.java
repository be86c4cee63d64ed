// Stand-in for the vendor's DPS push service (com.dps.ppcs_api), which cannot be had. It keeps the
// subscriptions (device code and event channel) it is sent, and delivers a push to the registered
// listener as the push server would: start the service with the push's JSON text in the string
// extra EXTRA_PUSH ("dps_push"); it is delivered only when its "id" is a subscribed device code.
package com.dps.ppcs_api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public class DPS_Service extends Service {

    public static final String EXTRA_PUSH = "dps_push";

    public interface PushListener {
        void onPush(String message);
    }

    private static PushListener listener;
    /** Kept subscriptions, "DID,CH". */
    private static final Set<String> subscriptions = new LinkedHashSet<>();

    public static synchronized void setListener(PushListener pushListener) {
        listener = pushListener;
    }

    public static synchronized boolean subscribe(String did, int channel) {
        subscriptions.add(did + "," + channel);
        return true;
    }

    public static synchronized boolean isSubscribed(String did, int channel) {
        return subscriptions.contains(did + "," + channel);
    }

    public static synchronized boolean unsubscribe(String did, int channel) {
        return subscriptions.remove(did + "," + channel);
    }

    private static synchronized PushListener listenerFor(String message) throws JSONException {
        String did = new JSONObject(message).optString("id") + ",";
        for (String subscription : subscriptions) {
            if (subscription.startsWith(did)) {
                return listener;
            }
        }
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String message = intent == null ? null : intent.getStringExtra(EXTRA_PUSH);
        if (message != null) {
            try {
                PushListener target = listenerFor(message);
                if (target != null) {
                    target.onPush(message);
                }
            } catch (JSONException ignored) {
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
