/*
 * Thin static wrappers over one private SharedPreferences file. Every write uses apply, so it
 * returns before the value reaches disk, while reads in this process see it at once.
 */
package com.ixretro.tosee.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings ("tosee" shared preferences). Missing strings read as "", missing
 * numbers as 0 and missing flags as false.
 */
public class SpUtil {

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("tosee", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * The way to tell a stored 0, "" or false from a missing key, since the getters return the
     * same default for both.
     */
    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /**
     * Starts the subscription record of a push key (code + service + channel) with no subscribe
     * time, so the next subscription of that device is sent.
     */
    public static void recordKey(String key) {
        // The key then exists with the value 0, unlike a key that was never recorded.
        putLong(key, 0L);
    }
}
