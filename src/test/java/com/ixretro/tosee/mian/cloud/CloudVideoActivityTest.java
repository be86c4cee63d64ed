/*
 * Drives CloudVideoActivity, which browses recordings from years to days to files and plays them.
 * It is tested in both entry modes: from a live view, where App.doorBell is already connected, and
 * from a push message, where the activity opens its own DoorBell and plays straight away. Playback
 * state is read by reflection from NativePlayer's static sessions map, keyed by the DoorBell's
 * mPlayerHandler. Errors are read from the cloud_tip view. The nativeplayer.offline property makes
 * the named device offline, and tearDown clears it after each test.
 */
package com.ixretro.tosee.mian.cloud;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellaLio.DoorBell;
import com.bellaLio.NativePlayer;
import com.ixretro.tosee.R;
import com.ixretro.tosee.TestSupport;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.common.App;
import com.ixretro.tosee.event.PlayerEvent;
import com.ixretro.tosee.greendao.DeviceDbManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudVideoActivityTest {

    /**
     * The current date as yyyyMMdd. The expected year, path and day texts are cut from it by
     * substring.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().getTime());

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @After
    public void tearDown() {
        System.clearProperty("nativeplayer.offline");
    }

    private static Device device(String code, long sid) {
        Device device = new Device();
        device.devCode = code;
        device.devType = 1;
        device.sid = sid;
        DeviceDbManager.getInstance().saveDevice(device);
        return device;
    }

    /**
     * Connects a DoorBell and stores it in App.doorBell before starting, because the live-view
     * entry uses that connection. It allows 5 s to connect and 3 s for the first list, which holds
     * one entry, the year.
     */
    private CloudVideoActivity fromLiveView() throws Exception {
        Device device = device("AAA-000123-BBB", -1);
        App.doorBell = new DoorBell(1);
        App.doorBell.mDevice = device;
        App.doorBell.connect();
        assertTrue(TestSupport.idleUntil(App.doorBell::isConnected, 5000));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudVideoActivity.class)
                .putExtra("DEVICE", device).putExtra("ISFROMLIVEACTIVITY", true);
        CloudVideoActivity activity = Robolectric.buildActivity(CloudVideoActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.cloud_list);
        assertTrue(TestSupport.idleUntil(() -> list.getCount() == 1, 3000));
        return activity;
    }

    /**
     * PUSHMESSAGE is a yyyyMMddHHmmss time, PUSHMESSAGEPTS is 5 and TYPE is 2. The controller is
     * returned so a test can run pause, stop and destroy itself.
     */
    private static ActivityController<CloudVideoActivity> fromMessage(Device device, String pushTime) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudVideoActivity.class)
                .putExtra("DEVICE", device).putExtra("PUSHMESSAGE", pushTime).putExtra("PUSHMESSAGEPTS", 5)
                .putExtra("TYPE", 2).putExtra("ISFROMMESSAGE", true);
        return Robolectric.buildActivity(CloudVideoActivity.class, intent).setup();
    }

    private static void click(CloudVideoActivity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.idleFor(10);
    }

    private static void clickItem(ListView list, int position) {
        // performItemClick needs a row view, so the adapter builds one for that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** From the years to the days to the files of today, the last of the days. */
    private static void openToday(ListView list) throws InterruptedException {
        clickItem(list, 0);
        // The year opens a list of three days. Index 2, the last, is today. A file list is
        // recognised by the ':' of a time in its first entry.
        assertTrue(TestSupport.idleUntil(() -> list.getCount() == 3, 3000));
        clickItem(list, 2);
        assertTrue(TestSupport.idleUntil(() -> list.getItemAtPosition(0).toString().contains(":"), 3000));
    }

    private static String tip(CloudVideoActivity activity) {
        TextView tip = activity.findViewById(R.id.cloud_tip);
        // A hidden tip reads as "", so it never matches an expected message.
        return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : "";
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** The stand-in's playback state of a DoorBell: recPlay, recPlayPaused or recPosition. */
    private static Object playback(DoorBell doorBell, String name) throws Exception {
        // A DoorBell with no open session gets null from the map, and field then fails.
        Object session = ((Map<?, ?>) TestSupport.getStatic(NativePlayer.class, "sessions")).get(field(doorBell, "mPlayerHandler"));
        return field(session, name);
    }

    @Test
    public void fromTheLiveViewListsPlaysPausesSeeksAndStops() throws Exception {
        CloudVideoActivity activity = fromLiveView();
        ListView list = activity.findViewById(R.id.cloud_list);
        SeekBar seek = activity.findViewById(R.id.cloud_seek);
        assertEquals(today.substring(0, 4), list.getItemAtPosition(0));
        openToday(list);
        // A file row shows its start time and length. Playing a clip sets the seek bar maximum to
        // its length in seconds, 30 here.
        assertEquals("08:00:00  (30 s)", list.getItemAtPosition(0));
        // The path reads "‹ year › yyyy-MM-dd", built here from the parts of today.
        assertEquals("‹ " + today.substring(0, 4) + " › " + today.substring(0, 4) + "-" + today.substring(4, 6) + "-"
                + today.substring(6), ((TextView) activity.findViewById(R.id.cloud_path)).getText().toString());

        clickItem(list, 1);
        assertEquals(true, playback(App.doorBell, "recPlay"));
        assertEquals(30, seek.getMax());
        TestSupport.idleFor(1000);
        // Progress counts seconds: one second of playback moves it to 1, and the label shows
        // position and length as mm:ss.
        assertEquals(1, seek.getProgress());
        assertEquals("00:01 / 00:30", ((TextView) activity.findViewById(R.id.cloud_time)).getText().toString());
        // While playing, the play button toggles pause on and off.
        click(activity, R.id.cloud_play);
        assertEquals(true, playback(App.doorBell, "recPlayPaused"));
        click(activity, R.id.cloud_play);
        assertEquals(false, playback(App.doorBell, "recPlayPaused"));
        seek.setProgress(29);
        // The seek is sent by calling the listener's onStopTrackingTouch, as releasing a drag
        // would, and recPosition then holds 29.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(29, playback(App.doorBell, "recPosition"));
        // From 29 s of a 30 s clip, playback ends within the wait and the tip shows
        // cloud_play_end.
        assertTrue(TestSupport.idleUntil(() -> activity.getString(R.string.cloud_play_end).equals(tip(activity)), 3000));

        // After the end, the play button starts playback again.
        click(activity, R.id.cloud_play);
        assertEquals(true, playback(App.doorBell, "recPlay"));
        click(activity, R.id.cloud_stop);
        assertEquals(false, playback(App.doorBell, "recPlay"));
        // Stop also puts the seek bar back to 0.
        assertEquals(0, seek.getProgress());

        click(activity, R.id.cloud_path);
        // The path goes back one level, to the three-entry day list whose first entry contains
        // '-'.
        assertTrue(TestSupport.idleUntil(() -> list.getCount() == 3 && list.getItemAtPosition(0).toString().contains("-"), 3000));
        click(activity, R.id.return_back);
        assertTrue(activity.isFinishing());
        // Leaving the live-view entry finishes the activity but keeps App.doorBell connected.
        assertTrue(App.doorBell.isConnected());
    }

    @Test
    public void fromAMessageOpensItsRecordingOnItsOwnDoorBell() throws Exception {
        Device relay = device("AAA-000200-BBB", -1);
        Device device = device("AAA-000201-BBB", relay.id);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The push time is yesterday at 12:30:00, so the activity has to find a day other than
        // today on its own.
        String pushTime = new SimpleDateFormat("yyyyMMdd", Locale.US).format(yesterday.getTime()) + "123000";
        ActivityController<CloudVideoActivity> controller = fromMessage(device, pushTime);
        CloudVideoActivity activity = controller.get();
        // Read by reflection: the message entry works on its own DoorBell, carrying the device's
        // relay in mRelay, and leaves App.doorBell null.
        DoorBell own = (DoorBell) field(activity, "doorBell");
        assertTrue(TestSupport.idleUntil(() -> ((ListView) activity.findViewById(R.id.cloud_list)).getCount() == 3, 5000));
        assertEquals(true, playback(own, "recPlay"));
        assertEquals(30, ((SeekBar) activity.findViewById(R.id.cloud_seek)).getMax());
        assertEquals(relay.devCode, own.mRelay.devCode);
        assertNull(App.doorBell);

        controller.pause().stop().destroy();
        // Destroying the activity must close its session, so NativePlayer's sessions map ends
        // empty.
        assertTrue(((Map<?, ?>) TestSupport.getStatic(NativePlayer.class, "sessions")).isEmpty());
    }

    @Test
    public void showsReplyAndPlaybackErrors() throws Exception {
        CloudVideoActivity activity = fromLiveView();
        // the live video still runs on the device: it is busy
        ListView list = activity.findViewById(R.id.cloud_list);
        openToday(list);
        // startVideo(null) is what makes the device busy before the file is clicked.
        App.doorBell.startVideo(null);
        clickItem(list, 0);
        assertEquals(activity.getString(R.string.cloud_error_many_prople), tip(activity));

        // Each pair is an event code and an errorType. texts holds, at the same index, the tip
        // each one must show. content is an empty JSON object.
        int[][] events = {{9, 13}, {8, 15}, {10, 0}, {1111, 0}, {-202, 0}};
        int[] texts = {R.string.device_state_error, R.string.cloud_error_many_prople, R.string.cloud_no_record,
                R.string.cloud_play_failed, R.string.cloud_video_incomplete};
        for (int i = 0; i < events.length; i++) {
            PlayerEvent event = new PlayerEvent(events[i][0]);
            event.errorType = events[i][1];
            event.content = "{}";
            EventBus.getDefault().post(event);
            // The tip is checked straight after posting, with no idling, so the activity handles
            // the event on the posting thread.
            assertEquals(activity.getString(texts[i]), tip(activity));
        }

        System.setProperty("nativeplayer.offline", "AAA-000300-BBB");
        // A second activity opened from a message, for the device named in the property, must show
        // the device_not_online dialog.
        CloudVideoActivity offline = fromMessage(device("AAA-000300-BBB", -1), today + "080000").get();
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(offline.getString(R.string.device_not_online), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // Confirming the dialog finishes only the offline activity; the first one stays open.
        assertTrue(offline.isFinishing());
        assertFalse(activity.isFinishing());
    }
}
