/*
 * Sets up process-wide state when the app starts: the app context, first-start preferences,
 * Firebase and a connectivity receiver. The static doorBell field is shared by every screen in the
 * process.
 */
package com.ixretro.tosee.common;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bellaLio.DoorBell;
import com.google.firebase.FirebaseApp;
import com.ixretro.tosee.receiver.StateChangeReceiver;
import com.ixretro.tosee.util.AppContext;
import com.ixretro.tosee.util.SpUtil;

import java.util.UUID;

public class App extends Application {

    /**
     * The DoorBell of the open device, handed from a device screen to the pages it opens.
     */
    public static DoorBell doorBell;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        // Runs on every start, so once written the UUID stays the same and the three prompt flags
        // are set true only on that first start.
        if (SpUtil.getString("UUID").equals("")) {
            // first start: the phone's login id and the first-start prompts
            SpUtil.putString("UUID", UUID.randomUUID().toString());
            SpUtil.putBoolean("MAIN_GUIDE_TIP", true);
            SpUtil.putBoolean("SELF_STARTING_PERMISSION", true);
            SpUtil.putBoolean("mobile_network_remind", true);
        }
        FirebaseApp.initializeApp(this);
        // Registered on the application, so the receiver lives as long as the process.
        registerReceiver(new StateChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
