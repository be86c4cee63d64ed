/*
 * Runs on the main looper. start and every onActivity restart the countdown; cancel or shutdown
 * stop it.
 */
package com.ixretro.tosee.mian.scan.zxing.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes an idle scanner: the activity finishes when nothing was scanned for five minutes.
 */
public class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks in cancel finds exactly the posted finish.
     */
    private final Runnable finisher;

    public InactivityTimer(Activity activity) {
        finisher = activity::finish;
    }

    public void start() {
        onActivity();
    }

    public void onActivity() {
        // Cancelling first means at most one finish is ever pending.
        cancel();
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    public void cancel() {
        handler.removeCallbacks(finisher);
    }

    public void shutdown() {
        cancel();
    }
}
