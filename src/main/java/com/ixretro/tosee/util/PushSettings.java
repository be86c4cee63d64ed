/*
 * Chooses push channels from the manufacturer string alone; a null maker counts as empty and so
 * matches nothing.
 */
package com.ixretro.tosee.util;

import android.os.Build;

/**
 * Which push channels this phone uses.
 */
public class PushSettings {

    /**
     * HMS push is used on Huawei and Honor phones.
     */
    public static boolean isOpenHMSPush() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        return maker.contains("huawei") || maker.contains("honor");
    }
}
