// Stand-in for the vendor's DPS push service (com.dps.ppcs_api), which cannot be had.
package com.dps.ppcs_api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DPS_Service extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
