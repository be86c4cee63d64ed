/*
 * Lazily created singleton that holds a push token, read from SpUtil under "HMS_TOKEN" on the
 * first getInstance call. subscribe logs that token with the "ISFCMOK" preference and the
 * PushSettings flag. subscribe and syncDevicePush both return early on an empty device list, a
 * device in mode 1, or an empty token. The constructor creates a single-thread executor.
 */
package com.ixretro.tosee.push;

import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.util.AppContext;
import com.ixretro.tosee.util.Logger;
import com.ixretro.tosee.util.PushSettings;
import com.ixretro.tosee.util.SpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.grandcentrix.tray.AppPreferences;

public class HmsPushManager {

    private static String hmsToken = "";
    /**
     * volatile, so a thread that sees a non-null instance in the unlocked check also sees its
     * construction and the token written before it.
     */
    private static volatile HmsPushManager instance = null;

    Map<String, String> cacheMap = new HashMap<>();

    private HmsPushManager() {
        // executor has no initializer, so it is still null here and is always created once per
        // instance.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public static HmsPushManager getInstance() {

        if (instance == null) {

            synchronized (HmsPushManager.class) {

                if (instance == null) {

                    hmsToken = SpUtil.getString("HMS_TOKEN");
                    Logger.log("PushHMS", " shareutil hms token----" + hmsToken, true);
                    // Published only once the token is read, so no caller sees it without one.
                    instance = new HmsPushManager();

                }

            }

        }

        return instance;

    }


    public void subscribe(List<Device> deviceList, int type, boolean isCheck) {
        // An empty list returns before any preference is read.
        if (deviceList.size() == 0)
            return;
        final boolean isFCMOK = new AppPreferences(AppContext.getContext()).getBoolean("ISFCMOK", false);
        final boolean isOpenHMSPush =PushSettings.isOpenHMSPush();

        Logger.log("PushHMS", "WiPN_Subscribe" + " hms token : " + hmsToken + " , isfcm : " + (isFCMOK ? "true" : "false") + " , isOpenHMSPush : " + (isOpenHMSPush ? "true" : "false"), true);

        // Only an empty token returns. A null token passes this check.
        if (hmsToken != null && hmsToken.equals(""))
            return;
    }

    public void syncDevicePush(Device device, int type) {
        // Devices with deviceMode 1 are skipped before the token is checked.
        if (device.deviceMode == 1)
            return;
        if (hmsToken != null && hmsToken.equals(""))
            return;

    }


    private ExecutorService executor;

    private int pendingCount = 0;


    private String lastDeviceId = "";
    private String lastMessage = "";
    private boolean subscribed = false;
    private boolean pushEnabled = false;
    private String[] tokenParts = null;
    private String[] topicParts = null;
    private int retryCount = 0;

    private int errorCount = 0;

    private String lastResponse = "";

    private String brand = "Huawei";


    private int lastState = -1;
    private int lastCode = -1;

}
