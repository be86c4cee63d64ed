/*
 * Keeps DPS push subscriptions for the user's devices. getInstance creates the singleton and, on
 * that first call, routes incoming messages to PushNotifier. subscribeDevices filters the devices
 * and passes the work to one background thread, which subscribes each device's DID and event
 * channel unless a recent record shows it is already done. unsubscribeDevice clears the records
 * and unsubscribes on that same thread, so calls run in the order they are made.
 */
package com.ixretro.tosee.push;

import com.dps.ppcs_api.DPS_Service;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.util.Logger;
import com.ixretro.tosee.util.SpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * DPS push subscription, by PushSubscriber's rules: deviceMode 1 takes no push, and a
 * subscription is recorded under did + "dps," + channel and not sent again within 60 days. Every
 * push the DPS service receives goes to PushNotifier.
 */
public class PushManager {

    private static PushManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
            DPS_Service.setListener(message -> PushNotifier.handlePushMessage(message, "DPS"));
        }
        return instance;
    }

    /**
     * type is the push region (0 TOSEE, 1 TOUSA); the DPS service serves both. With isCheck a
     * record counts only while the service still holds the subscription.
     */
    public void subscribeDevices(List<Device> devices, int type, boolean isCheck) {
        List<Device> pushDevices = new ArrayList<>();
        for (Device device : devices) {
            if (device.deviceMode != 1) {
                pushDevices.add(device);
            }
        }
        if (pushDevices.size() > 0) {
            executor.execute(() -> subscribe(pushDevices, isCheck));
        }
    }

    private void subscribe(List<Device> devices, boolean isCheck) {
        for (Device device : devices) {
            String did = device.getDevCode();
            int eventCH = device.getPushEventCH();
            long now = System.currentTimeMillis() / 1000;
            // A device is skipped when its record is under 60 days (5,184,000 seconds) old and,
            // with isCheck, the service also confirms the subscription. For example, a 10-day-old
            // record is skipped without isCheck but resubscribed with isCheck if the service no
            // longer holds it.
            if ((!isCheck || DPS_Service.isSubscribed(did, eventCH))
                    && now - SpUtil.getLong(did + "dps," + eventCH) < 60 * 24 * 3600) {
                continue;
            }
            if (DPS_Service.subscribe(did, eventCH)) {
                // The record is written only when subscribe succeeds, so a failure is tried again
                // on the next call.
                SpUtil.putLong(did + "dps," + eventCH, now);
                Logger.log("PushDPS", " DID:" + did + ", EventCH:" + eventCH + " subscribed", true);
            }
        }
    }

    public void unsubscribeDevice(Device device, int type) {
        if (device.deviceMode == 1) {
            return;
        }
        String did = device.getDevCode();
        int eventCH = device.getPushEventCH();
        executor.execute(() -> {
            // Channel 0 also clears the key that has no channel suffix.
            if (eventCH == 0) {
                SpUtil.remove(did + "dps");
            }
            SpUtil.remove(did + "dps," + eventCH);
            DPS_Service.unsubscribe(did, eventCH);
        });
    }
}
