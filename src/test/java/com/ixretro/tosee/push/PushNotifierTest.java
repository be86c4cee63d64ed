/*
 * Robolectric tests of the incoming push path, where a push JSON arrives through DPS_Service or
 * through PushNotifier.handlePushMessage. An accepted push is stored as a PushMessage, raises a
 * notification on the "DEVICE RINGING ID" channel, posts a ChooseCountEvent for the red point, and
 * starts PushMessageActivity. That call screen rings a tone and either opens LivePlayerActivity or
 * just finishes. Devices are saved with PushSubscriptionTest.save, and push builds the JSON with
 * id, mode, ts and an optional recid.
 */
package com.ixretro.tosee.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dps.ppcs_api.DPS_Service;
import com.ixretro.tosee.R;
import com.ixretro.tosee.TestSupport;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.bean.PushMessage;
import com.ixretro.tosee.event.ChooseCountEvent;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.index.MainActivity;
import com.ixretro.tosee.mian.live.LivePlayerActivity;
import com.ixretro.tosee.util.ActivityStack;

import net.grandcentrix.tray.AppPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.ixretro.tosee.push.PushSubscriptionTest.TOSEE;
import static com.ixretro.tosee.push.PushSubscriptionTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushNotifierTest {

    private Application app;
    private ShadowNotificationManager notifications;
    /**
     * Filled by onEvent only in the test that registers this instance on EventBus; the other tests
     * leave it empty.
     */
    private final List<ChooseCountEvent> redPoints = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // The shadow lists every notification posted through the system NotificationManager,
        // including those the app posts.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Subscribe
    public void onEvent(ChooseCountEvent event) {
        redPoints.add(event);
    }

    /**
     * For example, push("X", 1, 1700000000L, "r1") gives
     * {"id":"X","mode":1,"ts":1700000000,"recid":"r1"}; a null recid leaves the key out.
     */
    private static String push(String id, int mode, long ts, String recid) {
        return "{\"id\":\"" + id + "\",\"mode\":" + mode + ",\"ts\":" + ts
                + (recid == null ? "" : ",\"recid\":\"" + recid + "\"") + "}";
    }

    private static List<PushMessage> messages() {
        return DeviceDbManager.getInstance().getPushMessages(0);
    }

    @Test
    public void dpsPushIsSavedNotifiedAndRingsUntilTheNotificationIsTapped() throws Exception {
        Device door = save(TOSEE, 0, 1, -1);
        // MainActivity runs so that it can show the red point and launch the call screen; the DPS
        // subscription must exist before the push is delivered.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PushManager.getInstance().subscribeDevices(Arrays.asList(door), 0, false);
        assertTrue(TestSupport.idleUntil(() -> DPS_Service.isSubscribed(TOSEE, 0), 5000));

        // The service is started with the push as EXTRA_PUSH, as a DPS delivery would arrive, and
        // the main looper is then idled to run the work it posts.
        Robolectric.buildService(DPS_Service.class, new Intent()
                .putExtra(DPS_Service.EXTRA_PUSH, push(TOSEE, 1, 1700000000L, "r1"))).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();

        assertEquals(1, messages().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tool_red_point).getVisibility());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("DEVICE RINGING ID", notification.getChannelId());
        // The call screen is started from MainActivity's context and carries the Device under
        // "DEVICE".
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(PushMessageActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(TOSEE, ((Device) call.getSerializableExtra("DEVICE")).devCode);

        PushMessageActivity screen = Robolectric.buildActivity(PushMessageActivity.class, call).setup().get();
        // Sending the content intent stands for tapping the notification: it must finish the open
        // call screen, clear the notification and start the live view from the application
        // context.
        notification.contentIntent.send();
        shadowOf(getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(0, notifications.size());
        Intent live = shadowOf(app).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(TOSEE, ((Device) live.getSerializableExtra("DEVICE")).devCode);
    }

    @Test
    public void callScreenShowsTheDeviceTimesRingsAndAnswersOrHangsUp() throws Exception {
        // The provider gives every data source empty media info so the tone can be prepared; the
        // create listener collects each player's shadow so its state can be checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Device relay = save("TOSEE-000110-RELAY", 0, 3, -1);
        // The door's sid is the relay's id, which is how answering knows to pass the relay as
        // RELAY_DEVICE.
        Device door = save(TOSEE, 0, 1, relay.id);
        door.devNickName = "Door";
        // NOTIFICATION_ID 7 matches the notification posted just below, so answering is expected
        // to clear that notification.
        Intent intent = new Intent(app, PushMessageActivity.class).putExtra("DEVICE", door).putExtra("NOTIFICATION_ID", 7);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(7, new Notification.Builder(app, "DEVICE RINGING ID").build());

        ActivityController<PushMessageActivity> answered = Robolectric.buildActivity(PushMessageActivity.class, intent).setup();
        PushMessageActivity screen = answered.get();
        // Three seconds of looper time advance the call timer to "00:03".
        TestSupport.idleFor(3000);
        assertEquals("Door", ((TextView) screen.findViewById(R.id.tv_dev_name)).getText().toString());
        assertEquals("00:03", ((TextView) screen.findViewById(R.id.tv_timer)).getText().toString());
        // The open screen must be registered in ActivityStack under 3, and destroying it must
        // remove that entry.
        assertSame(screen, ActivityStack.getInstance().getActivity(3));
        assertEquals(R.raw.tone, players.get(0).getSourceResId());
        assertTrue(players.get(0).isReallyPlaying());

        screen.findViewById(R.id.btn_answer).performClick();
        Intent live = shadowOf(screen).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(TOSEE, ((Device) live.getSerializableExtra("DEVICE")).devCode);
        assertEquals(relay.devCode, ((Device) live.getSerializableExtra("RELAY_DEVICE")).devCode);
        // The extra defaults to true here, so reading false proves the screen put false
        // explicitly.
        assertFalse(live.getBooleanExtra("MISNORECEIVER", true));
        assertTrue(screen.isFinishing());
        assertEquals(0, notifications.size());
        answered.destroy();
        assertNull(ActivityStack.getInstance().getActivity(3));
        // The tone must stop once the screen is destroyed.
        assertFalse(players.get(0).isReallyPlaying());

        shadowOf(getMainLooper()).idle();
        PushMessageActivity hungUp = Robolectric.buildActivity(PushMessageActivity.class, intent).setup().get();
        // Hanging up finishes the screen without starting any activity.
        hungUp.findViewById(R.id.btn_hang_up).performClick();
        assertTrue(hungUp.isFinishing());
        assertNull(shadowOf(hungUp).getNextStartedActivity());
    }

    @Test
    public void handlePushMessageDropsDuplicatesUnknownDevicesAndMissingFields() {
        save(TOSEE, 0, 1, -1);
        EventBus.getDefault().register(this);

        // Only the first push is kept. The FCM copy with the same id, ts and recid is a duplicate,
        // the unknown device code is ignored, and the push without a recid is dropped. The kept
        // message has pushPts -1.
        PushNotifier.handlePushMessage(push(TOSEE, 0, 1700000000L, "r1"), "DPS");
        PushNotifier.handlePushMessage(push(TOSEE, 0, 1700000000L, "r1"), "FCM");
        PushNotifier.handlePushMessage(push("TOSEE-000199-ABCDE", 0, 1700000100L, "r2"), "DPS");
        PushNotifier.handlePushMessage(push(TOSEE, 0, 1700000200L, null), "DPS");
        assertEquals(1, messages().size());
        assertEquals(-1, messages().get(0).pushPts);
        assertEquals(1, notifications.size());
        assertEquals(1, redPoints.size());

        // With the "push_message" preference off, the push is still stored and the red point still
        // posted, but no notification and no call screen follow; the count of 1 is the earlier
        // notification.
        new AppPreferences(app).put("push_message", false);
        PushNotifier.handlePushMessage(push(TOSEE, 1, 1700000300L, "r3"), "DPS");
        shadowOf(getMainLooper()).idle();
        assertEquals(2, messages().size());
        assertEquals(1, notifications.size());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, redPoints.size());
    }
}
