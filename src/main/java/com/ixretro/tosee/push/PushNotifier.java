/*
 * Turns a JSON push payload into a stored message, a system notification and, for mode 1, an
 * activity launch. handlePushMessage parses the payload and drops repeats of the same timestamp
 * and device code. It then finds the device in DeviceDbManager's list, saves a PushMessage and, if
 * the "push_message" preference is on, shows a notification. The mode number picks the text, sound
 * and notification channel. A ChooseCountEvent is posted for every message that reaches a known
 * device.
 */
package com.ixretro.tosee.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.LruCache;
import androidx.core.app.NotificationCompat;

import com.ixretro.tosee.R;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.bean.PushMessage;
import com.ixretro.tosee.event.ChooseCountEvent;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.util.ActivityStack;
import com.ixretro.tosee.util.AppContext;
import com.ixretro.tosee.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.grandcentrix.tray.AppPreferences;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PushNotifier {

    /**
     * LruCache counts entries by default, so this keeps up to 5120 timestamp-to-device-code pairs.
     */
    private static LruCache<Long, String> recentMessageCache = new LruCache<Long, String>(5 * 1024);

    /**
     * static synchronized, so deliveries from several sources are handled one at a time and the
     * cache check and put cannot interleave.
     */
    public synchronized static void handlePushMessage(String message, String source) {
        try {
            String devCode = "";
            int pushType = -1;
            Long ts = -1L;
            String recId = "";
            int pushPts=0;
            // A null or empty message leaves devCode empty and returns below. A missing required
            // key throws JSONException, which the outer catch swallows, so nothing is shown.
            if (message != null && !message.equals("")) {
                JSONObject jsonObject = new JSONObject(message);
                devCode = jsonObject.getString("id");
                pushType = jsonObject.getInt("mode");
                ts = jsonObject.getLong("ts");
                recId = jsonObject.getString("recid");
                try {
                    // pts is optional and becomes -1 when it is absent.
                    pushPts = jsonObject.getInt("pts");
                }catch (Exception e){
                    e.printStackTrace();
                    pushPts = -1;
                }
            }

            if (devCode.equals("") || (pushType == -1)) {
                return;
            }

            // A repeat with the same ts and device code is dropped, and its entry is removed. A
            // third arrival is then processed again.
            String cacheDid = recentMessageCache.get(ts);
            if (cacheDid != null && cacheDid.equals(devCode)) {
                Logger.log("ReceiveMsg", " from : " + source + " cacheDid equals recId " , false, true);
                recentMessageCache.remove(ts);
                return;
            }
            Logger.log("ReceiveMsg", " from : " + source + " ts : " + ts, false, true);
            // 从当前设备列表中寻找设备
            List<Device> devices = DeviceDbManager.getInstance().getDevicesOfType();
            Device msgDevice = null;
            int deviceSize = devices.size();
            for (int i = 0; i < deviceSize; i++) {
                String candidateCode = devices.get(i).getDevCode();
                if (candidateCode != null && candidateCode.equals(devCode)) {
                    msgDevice = devices.get(i);
                    break;
                }
            }

            if (msgDevice == null) {
                Logger.log("ReceiveMsg", " from : " + source + " device is null" , false, true);
                return;
            }

            // The entry is added only after the device is found, so messages for unknown devices
            // are never de-duplicated.
            recentMessageCache.put(ts, devCode);

            // ts is in seconds. It is formatted as 14 digits, year through second, in the default
            // time zone.
            Date date = new Date(ts * 1000);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            String pushTs = formatter.format(date);
            boolean pushMsg = new AppPreferences(AppContext.getContext()).getBoolean("push_message", true);
            Logger.log("ReceiveMsg"," pushMsg ： " + (pushMsg ? "true" : "false") + " , pushTs ： " + pushTs + " , mode ： " + pushType,false,true);

            String strPushType = getPushTypeText(pushType);
            // The saved text is the plain type text, before the nickname prefix is added below.
            final PushMessage pushMessage = saveMessage(msgDevice, strPushType, recId, pushTs, pushPts);

            if (msgDevice.getDevNickName() != null && !msgDevice.getDevNickName().equals("")) {
                // The notification text becomes the quoted nickname, a dash, then the type text.
                strPushType = String.format(Locale.getDefault(), "\"%s\" - %s",
                        msgDevice.getDevNickName(), strPushType);
            }

            if (pushMsg) {
                int notificationId = showNotification(msgDevice, strPushType, pushType);
                if (pushType == 1) {
                    final Device launchDevice = msgDevice;
                    // The launch is handed to AppContext.post and receives the id of the
                    // notification just shown.
                    AppContext.post(() -> postLaunchMessage(launchDevice, pushMessage, notificationId));
                }
            }

            // Posted even when the notification preference is off.
            ChooseCountEvent event = new ChooseCountEvent(1);
            event.setShowRedPoint(true);
            EventBus.getDefault().post(event);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void postLaunchMessage(Device msgDevice, PushMessage pushMessage, int notificationId) {
        launchMessageActivity(msgDevice, pushMessage, notificationId);
    }

    private static PushMessage saveMessage(Device msgDevice, String strPushType, String recId, String pushTs, int pushPts) {
        PushMessage pushMessage = new PushMessage(null, msgDevice.getId(), strPushType, recId, pushTs, pushPts);
        DeviceDbManager.getInstance().savePushMessage(pushMessage);
        return pushMessage;
    }

    private static int showNotification(Device msgDevice, String strPushType, int pushType) {

        Random random = new Random();
        // The first term is 0 to MAX−102 and the second 0 to 99, so the sum is at most MAX−3 and
        // never overflows. Ids 1 and 2 are moved to 3 and 4.
        int notificationID = random.nextInt(Integer.MAX_VALUE - 101) + random.nextInt(100);
        if (notificationID == 1 || notificationID == 2) {
            notificationID = notificationID + 2;
        }

        Intent resultIntent = new Intent(AppContext.getContext(), PushReceiver.class);
        resultIntent.putExtra("DEVICE", msgDevice);
        // The notification id is the request code, so each notification gets its own
        // PendingIntent. FLAG_ONE_SHOT lets it fire once; Android 12 on needs FLAG_IMMUTABLE.
        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(AppContext.getContext(),
                notificationID, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String firstLine = null;
        // Only a null nickname falls back to the device code.
        if (msgDevice.getDevNickName() != null) {
            firstLine = msgDevice.getDevNickName();
        } else {
            firstLine = msgDevice.getDevCode();
        }

        NotificationManager notificationManager = (NotificationManager)
                AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        // Android O and later need a channel. Creating a channel whose id already exists keeps
        // that channel's sound and importance, so only the first call per id sets them.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(getChannelId(pushType),
                            getChannelName(pushType), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setSound(getNotificationSound(pushType), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(AppContext.getContext(), getChannelId(pushType));
        } else {
            builder = new NotificationCompat.Builder(AppContext.getContext());
            builder.setSound(getNotificationSound(pushType));
        }
        builder.setSmallIcon(R.drawable.icon_notifi)
                .setContentTitle(firstLine)
                .setContentText(strPushType)
                .setTicker(String.format(Locale.getDefault(), "%s'%s'%s", AppContext.getContext().getString(R.string.doorbell), firstLine, AppContext.getContext().getString(R.string.wakeup)))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(resultPendingIntent);
        Notification notification = builder.build();

        // This assignment replaces every flag, including the ongoing flag set by setOngoing,
        // leaving only auto-cancel.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_VIBRATE;     //添加默认震动提醒 需要VIBRATE权限

        notificationManager.notify(notificationID, notification);
        return notificationID;
    }

    /**
     * Modes 0 to 4 map to their own strings. Any other value, negative ones included, uses
     * push_type_3.
     */
    private static String getPushTypeText(int mode) {
        if (mode == 0) {
            return AppContext.getContext().getString(R.string.push_type_0);
        } else if (mode == 1) {
            return AppContext.getContext().getString(R.string.push_type_1);
        } else if (mode == 2) {
            return AppContext.getContext().getString(R.string.push_type_2);
        } else if (mode == 3) {
            //告警消息
            return AppContext.getContext().getString(R.string.device_Alarm);
        } else if (mode == 4) {
            //低电量提醒
            return AppContext.getContext().getString(R.string.dev_low_battery);
        } else {
            return AppContext.getContext().getString(R.string.push_type_3);
        }
    }

    private static Uri getNotificationSound(int mode) {
        Uri uri;
        if (mode == 3) {
            uri = Uri.parse("android.resource://" + AppContext.getContext().getPackageName() + "/" + R.raw.device_alarm);
        } else if (mode == 4) {
            uri = Uri.parse("android.resource://" + AppContext.getContext().getPackageName() + "/" + R.raw.device_low_battery);
        } else {
            uri = Uri.parse("android.resource://" + AppContext.getContext().getPackageName() + "/" + R.raw.tone);
        }

        return uri;
    }

    private static void launchMessageActivity(Device device, PushMessage pushMessage, int notificationId) {
        AppContext.prepare();
        AppCompatActivity activity = ActivityStack.getInstance().getActivity(1);

        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK. Starting
        // from an existing activity does not.
        if (activity == null) {
            Intent intent = new Intent(AppContext.getContext(), PushMessageActivity.class);
            intent.putExtra("DEVICE", device);
            intent.putExtra("NOTIFICATION_ID",notificationId);
            intent.putExtra("PUSHMESSAGE", pushMessage);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(intent);
        } else {
            Intent intent = new Intent(activity, PushMessageActivity.class);
            intent.putExtra("DEVICE", device);
            intent.putExtra("NOTIFICATION_ID",notificationId);
            intent.putExtra("PUSHMESSAGE", pushMessage);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }

    /**
     * Modes 3 and 4 get their own channels, and every other mode shares the ringing channel.
     * getChannelName pairs with this id.
     */
    private static String getChannelId(int type) {
        if (type == 3) {
            return "DEVICE ALARM ID";
        } else if (type == 4) {
            return "DEVICE LOW BATTERY ID";
        } else {
            return "DEVICE RINGING ID";
        }
    }

    private static String getChannelName(int type) {
        if (type == 3) {
            return "DEVICE ALARM";
        } else if (type == 4) {
            return "DEVICE LOW BATTERY";
        } else {
            return "DEVICE RINGING";
        }
    }

}
