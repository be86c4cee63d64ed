// Stand-in for the Tray preferences library (net.grandcentrix.tray), which no registry serves:
// the two calls the app makes, kept in Android's SharedPreferences file "tray".
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        // Values sit in a plain SharedPreferences file here, unlike Tray, which keeps them behind
        // a ContentProvider shared by all of the app's processes.
        preferences = context.getApplicationContext().getSharedPreferences("tray", Context.MODE_PRIVATE);
    }

    public boolean put(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
