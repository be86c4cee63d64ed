/*
 * Turns connectivity broadcasts into calls on the registered listeners. onReceive reads the
 * current type from DeviceUtil.getNetworkType and compares it with the static netType. Only on a
 * change does it store the new type and notify a copy of the listener list. Registering,
 * unregistering and taking the copy all lock on the class.
 */
package com.ixretro.tosee.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixretro.tosee.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Hears connectivity changes (registered by App) and tells the listeners the new network type:
 * 3 wifi, 4 mobile data, anything else no network. A broadcast that keeps the type is ignored.
 */
public class StateChangeReceiver extends BroadcastReceiver {

    public interface NetChangeListener {
        void onNetworkChanged(int type);
    }

    /**
     * Starts at -1, a value getNetworkType never returns, so the first broadcast always notifies.
     */
    public static int netType = -1;

    private static final List<NetChangeListener> listeners = new ArrayList<>();

    public static synchronized void regNetChangeListener(NetChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unRegNetChangeListener(NetChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = DeviceUtil.getNetworkType();
        if (type == netType) {
            return;
        }
        netType = type;
        List<NetChangeListener> current;
        synchronized (StateChangeReceiver.class) {
            // Copied under the lock so a listener may register or unregister during the callbacks
            // without changing the list being iterated.
            current = new ArrayList<>(listeners);
        }
        for (NetChangeListener listener : current) {
            listener.onNetworkChanged(type);
        }
    }
}
