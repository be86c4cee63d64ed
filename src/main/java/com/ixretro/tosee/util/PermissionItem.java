/*
 * Keeps a fixed set of auto-start settings screens as component names and lets callers test for
 * them and open them. isActive asks the package manager whether the explicit intent resolves on
 * this phone, and openSettings starts that intent for a result.
 */
package com.ixretro.tosee.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

/**
 * A phone maker's auto-start settings screen. It is active on phones where its screen exists.
 */
public class PermissionItem {

    /**
     * Built with Arrays.asList, so entries cannot be added or removed at runtime.
     */
    public static final List<PermissionItem> items = Arrays.asList(
            new PermissionItem("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new PermissionItem("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            new PermissionItem("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new PermissionItem("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            new PermissionItem("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"));

    private final ComponentName component;

    public PermissionItem(String packageName, String className) {
        component = new ComponentName(packageName, className);
    }

    private Intent intent() {
        return new Intent().setComponent(component);
    }

    public boolean isActive() {
        return AppContext.getContext().getPackageManager().resolveActivity(intent(), 0) != null;
    }

    /**
     * The answer comes back to the activity as request 4369.
     */
    public void openSettings(Activity activity) {
        // Call only for an active item; an explicit intent with no matching activity makes
        // startActivityForResult throw ActivityNotFoundException.
        activity.startActivityForResult(intent(), 4369);
    }
}
