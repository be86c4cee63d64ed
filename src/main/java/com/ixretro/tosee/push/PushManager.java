package com.ixretro.tosee.push;

import com.ixretro.tosee.bean.Device;

import java.util.List;

/**
 * DPS push subscription.
 */
public class PushManager {

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void subscribeDevices(List<Device> devices, int type, boolean isCheck) {
    }

    public void unsubscribeDevice(Device device, int type) {
    }
}
