// Replacement for the AndPermission library (com.yanzhenjie.permission), whose served versions
// need the old support library and lack the static onRequestPermissionsResult the app calls.
// It hands on to androidx.core: a request whose permissions are all granted is answered at once,
// through the activity's onRequestPermissionsResult, like every other answer; the activity passes
// the result to onRequestPermissionsResult here with its listener.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    public static class Request {
        private final Activity activity;
        private int requestCode;
        private String[] permissions = new String[0];
        private RationaleListener rationaleListener;

        private Request(Activity activity) {
            this.activity = activity;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permission(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public Request rationale(RationaleListener rationaleListener) {
            this.rationaleListener = rationaleListener;
            return this;
        }

        public void send() {
            boolean granted = true;
            boolean explain = false;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                }
            }
            if (granted) {
                answer(PackageManager.PERMISSION_GRANTED);
            } else if (explain && rationaleListener != null) {
                rationaleListener.showRequestPermissionRationale(requestCode, new Rationale() {
                    @Override
                    public void cancel() {
                        answer(PackageManager.PERMISSION_DENIED);
                    }

                    @Override
                    public void resume() {
                        ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    }
                });
            } else {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        }

        private void answer(int result) {
            int[] results = new int[permissions.length];
            Arrays.fill(results, result);
            activity.onRequestPermissionsResult(requestCode, permissions, results);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionListener listener) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onSucceed(requestCode, granted);
        } else {
            listener.onFailed(requestCode, denied);
        }
    }

    /**
     * True when one of the refused permissions may no longer be asked for.
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dialog shows a fixed English message with no title, while AndPermission's rationale
     * dialog takes its title, message and button texts from the library's string resources.
     */
    public static AlertDialog.Builder rationaleDialog(Context context, Rationale rationale) {
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage("This function needs the permission you refused before. Ask again?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> rationale.resume())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> rationale.cancel());
    }

    /**
     * Offers the app's system settings page, opened for result requestCode.
     */
    public static AlertDialog.Builder defaultSettingDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage("A permission is refused for good. Allow it in the app's settings.")
                .setPositiveButton(android.R.string.ok, (DialogInterface dialog, int which) -> activity.startActivityForResult(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)),
                        requestCode))
                .setNegativeButton(android.R.string.cancel, null);
    }
}
