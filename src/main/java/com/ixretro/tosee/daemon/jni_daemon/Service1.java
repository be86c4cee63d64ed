/*
 * Keeps nothing and does nothing on start except ask to be restarted; binding is not offered.
 */
package com.ixretro.tosee.daemon.jni_daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keep-alive service started with the push services: sticky, so the system restarts the app's
 * process after killing it and the push services can run again.
 */
public class Service1 extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after killing its process.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means bindService gets no interface.
        return null;
    }
}
