/*
 * Reads the phone's network and time settings and sorts devices by their code. StateChangeReceiver
 * compares the network type with its last stored value. The time zone string and the signal level
 * are plain conversions. classifyDevices fills two caller-given lists in place.
 */
package com.ixretro.tosee.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixretro.tosee.bean.Device;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceUtil {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 3;
    public static final int NETWORK_MOBILE = 4;

    /**
     * 3 for wifi, 4 for mobile data, 0 without a connected network.
     */
    public static int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Ethernet counts as wifi. Any other connected type, such as a VPN or Bluetooth link,
        // gives 0.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NETWORK_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_MOBILE;
        }
        return NETWORK_NONE;
    }

    /**
     * The phone's time zone as the device writes it, e.g. "GMT+08:00".
     */
    public static String getTimeZone() {
        // getRawOffset leaves daylight saving out. An offset of -12600000 ms gives -210 minutes,
        // then the sign '-' and "GMT-03:30".
        int offsetMinutes = TimeZone.getDefault().getRawOffset() / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    //返回wifi 信号强度 0 到 levelCount-1
    public static int calculateSignalLevel(int rssi, int levelCount) {
        if (rssi <= -100) {
            return 0;
        }
        if (rssi >= -55) {
            return levelCount - 1;
        }
        float inputRange = (-55 - -100);   //45
        float outputRange = (levelCount - 1);
        // Linear between -100 and -55 dBm and truncated: with 5 levels, -70 gives 30 * 4 / 45 =
        // 2.67, so level 2.
        return (int) ((rssi - -100) * outputRange / inputRange);
    }

    /**
     * Devices whose code holds TOSEE go to the P2P push list and TOUSA to the UDP list; relays
     * (devType 3) take no push.
     */
    public static void classifyDevices(List<Device> devices, List<Device> pushP2PDevices, List<Device> pushUDPDevices) {
        // Matches are appended and the lists are never cleared first. A code holding both markers
        // goes to the P2P list only, and a code holding neither goes to no list.
        for (Device device : devices) {
            if (device.devType == 3 || device.devCode == null) {
                continue;
            }
            if (device.devCode.contains("TOSEE")) {
                pushP2PDevices.add(device);
            } else if (device.devCode.contains("TOUSA")) {
                pushUDPDevices.add(device);
            }
        }
    }
}
