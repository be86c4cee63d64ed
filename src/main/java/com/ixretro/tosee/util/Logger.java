/*
 * Writes to the Android log at one of three levels chosen from two flags, with warn taking
 * precedence over info; print is the same call under another name.
 */
package com.ixretro.tosee.util;

import android.util.Log;

/**
 * Log output of the app. info picks the info level over debug; warn raises a line to warning.
 */
public class Logger {

    public static void log(String tag, String msg, boolean info) {
        log(tag, msg, info, false);
    }

    public static void log(String tag, String msg, boolean info, boolean warn) {
        // String.valueOf turns a null message into "null" before logging.
        Log.println(warn ? Log.WARN : (info ? Log.INFO : Log.DEBUG), tag, String.valueOf(msg));
    }

    public static void print(String tag, String msg, boolean info) {
        log(tag, msg, info, false);
    }

    public static void print(String tag, String msg, boolean info, boolean warn) {
        log(tag, msg, info, warn);
    }
}
