/*
 * Handles the broadcast that PushNotifier's notification fires when tapped. It closes any open
 * message activity and looks up a relay device when the device has one. It then starts
 * LivePlayerActivity with both devices and, if a player activity already exists, tells it about
 * the new device.
 */
package com.ixretro.tosee.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.mian.live.LivePlayerActivity;
import com.ixretro.tosee.util.ActivityStack;
import com.ixretro.tosee.util.AppContext;
import com.ixretro.tosee.util.Logger;

public class PushReceiver extends BroadcastReceiver {
    private final String className = PushReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent must carry a Serializable Device under "DEVICE", as PushNotifier's
        // PendingIntent does.
        Device device = (Device) intent.getExtras().getSerializable("DEVICE");
        Logger.log(className,"device  : " + device.toString(),false,false);

        PushMessageActivity messageActivity = (PushMessageActivity) ActivityStack.getInstance().getActivity(3);
        if(messageActivity != null) {
            messageActivity.close();
        }


        AppContext.prepare();
        // The existing player is looked up before the start request, so it can be told about the
        // new device afterward.
        LivePlayerActivity activity = (LivePlayerActivity) ActivityStack.getInstance().getActivity(2);

        Device relayDevice = null;
        // A sid of -1 means no relay, and null is passed on as the relay device.
        if (device.sid != -1L) {
            relayDevice = DeviceDbManager.getInstance().getDeviceById(device.sid);
        }
        startLivePlayer(device,relayDevice,context);

        if (activity != null) {
            activity.onDeviceChanged(device,relayDevice);
        }
    }

    private void startLivePlayer(Device device,Device relayDevice,Context context) {
        Intent intent = new Intent(context, LivePlayerActivity.class);
        // A receiver's context is not an activity, so NEW_TASK is needed. REORDER_TO_FRONT brings
        // an existing player forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("DEVICE", device);
        intent.putExtra("RELAY_DEVICE", relayDevice);
        intent.putExtra("MISNORECEIVER", false);
        context.startActivity(intent);

    }
}
