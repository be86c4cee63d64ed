/*
 * Static helpers that depend on the application context stored by init, so init must run before
 * any method that reads it. The handler is bound to the main looper when the class loads, which
 * lets post and showToast be called from any thread. The other helpers size the screen and set
 * status and navigation bar flags. They also keep one cover image per device code under the app's
 * files folder, which is read back with a stock image as fallback.
 */
package com.ixretro.tosee.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixretro.tosee.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The application context, the main-thread handler and small screen helpers.
 */
public class AppContext {

    private static Context context;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Context appContext) {
        // Stores the application context rather than the one passed, so an activity passed here is
        // not kept alive.
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Shown on the main thread, whatever thread asks.
     */
    public static void showToast(String text, boolean longTime) {
        handler.post(() -> Toast.makeText(context, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    /**
     * Wakes the screen for a screen started from a push.
     */
    public static void prepare() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Only a screen that is off is woken. The lock carries a 10000 ms timeout, so it releases
        // itself after 10 seconds and never needs an explicit release.
        if (powerManager != null && !powerManager.isScreenOn()) {
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tosee:push");
            wakeLock.acquire(10000L);
        }
    }

    public static int dp2px(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    public static void setImage(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }

    public static void setLightStatusBar(boolean light, Activity activity) {
        // The light status bar flag exists from API 23; below that the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only this one bit is set or cleared; the other system UI flags are kept.
            flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * Full screen hides the navigation bar too, until the user swipes it back.
     */
    public static void setFullScreen(boolean fullScreen, Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Replaces the whole flag set rather than adding to it, so a light status bar bit set
        // earlier is cleared as well.
        decor.setSystemUiVisibility(fullScreen ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_VISIBLE);
    }

    private static File coverFile(String devCode) {
        // One file per code, for example files/cover/ABC.png for "ABC"; a later save for the same
        // code overwrites it.
        return new File(new File(context.getFilesDir(), "cover"), devCode + ".png");
    }

    /**
     * Keeps the last frame of a device as its cover on the Devices page.
     */
    public static void saveDeviceCover(String devCode, Bitmap bitmap) {
        File file = coverFile(devCode);
        // Creates the cover folder on the first save; afterwards it already exists.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The saved cover, or null when the device has none yet.
     */
    public static Bitmap getDeviceCover(String devCode) {
        File file = coverFile(devCode);
        // decodeFile also yields null when the file cannot be decoded, which loadDeviceCover
        // treats like a missing cover.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public static void loadDeviceCover(ImageView imageView, String devCode) {
        Bitmap cover = getDeviceCover(devCode);
        if (cover != null) {
            imageView.setImageBitmap(cover);
        } else {
            imageView.setImageResource(R.drawable.device_cover);
        }
    }
}
