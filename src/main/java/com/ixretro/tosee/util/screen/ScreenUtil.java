/*
 * Shows or hides the status bar through the window's FLAG_FULLSCREEN, which is separate from the
 * system UI flags set by AppContext.setFullScreen.
 */
package com.ixretro.tosee.util.screen;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenUtil {

    public static void setStatusBarVisible(boolean visible, Activity activity) {
        if (visible) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
