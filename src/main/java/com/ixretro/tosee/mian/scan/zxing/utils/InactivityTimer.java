package com.ixretro.tosee.mian.scan.zxing.utils;

import android.app.Activity;

/**
 * Closes an idle scanner.
 */
public class InactivityTimer {

    public InactivityTimer(Activity activity) {
    }

    public void start() {
    }

    public void onActivity() {
    }

    public void cancel() {
    }

    public void shutdown() {
    }
}
