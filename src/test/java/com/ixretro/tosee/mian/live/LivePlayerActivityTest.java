/*
 * Exercises LivePlayerActivity end to end. It covers: - opening it from the devices page for a
 * device behind a relay - the offline dialog - battery and signal replies - the scene list - the
 * mute, snapshot, record and talk buttons - volume swipes in landscape. start builds the activity,
 * waits half a second and presses the panel's continue button. startConnected then waits until the
 * snapshot button is enabled before a test goes on. Device replies are injected by posting
 * PlayerEvent code 14, with the attribute key in result and its JSON in content.
 */
package com.ixretro.tosee.mian.live;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellaLio.DoorBell;
import com.ixretro.tosee.R;
import com.ixretro.tosee.TestSupport;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.event.PlayerEvent;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.index.MainActivity;
import com.ixretro.tosee.mian.live.player.PlayerPanel;
import com.ixretro.tosee.mian.live.player.adapter.SceneAdapter;
import com.ixretro.tosee.util.SnapRecordUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Returns the same object it saved, which then has its id set for use as a sid.
     */
    static Device save(String code, String name, int devType, long sid) {
        Device device = new Device();
        device.devCode = code;
        device.devNickName = name;
        device.devType = devType;
        device.sid = sid;
        DeviceDbManager.getInstance().saveDevice(device);
        return device;
    }

    static LivePlayerActivity start(Intent intent) {
        LivePlayerActivity live = Robolectric.buildActivity(LivePlayerActivity.class, intent).setup().get();
        // The half-second wait lets the panel show its continue button before it is clicked.
        TestSupport.idleFor(500);
        // the emulator is on mobile data: the panel asks before it plays
        live.findViewById(R.id.btn_panel_continue).performClick();
        return live;
    }

    static LivePlayerActivity startConnected(Device device) throws Exception {
        Intent intent = new Intent().putExtra("DEVICE", device).putExtra("MISNORECEIVER", false);
        // The package and class name make the intent explicit. It carries the device and
        // MISNORECEIVER set to false.
        LivePlayerActivity live = start(intent.setClassName("com.ixretro.tosee", LivePlayerActivity.class.getName()));
        // Waits up to 5 s for the snapshot button to become enabled.
        assertTrue(TestSupport.idleUntil(() -> live.findViewById(R.id.iv_snap).isEnabled(), 5000));
        return live;
    }

    @Test
    public void deviceBehindRelayTappedOnDevicesPageConnectsInTheLiveView() throws Exception {
        Device relay = save("AAA-000123-BBB", "Gate", 3, -1);
        save("AAA-000124-BBB", "Front door", 1, relay.id);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.device_list);
        // Child 0 is the relay and child 1 is the device listed after it.
        list.getChildAt(1).performClick();

        // The intent started by the devices page is used as is, so the RELAY_DEVICE extra added by
        // that page can be checked.
        LivePlayerActivity live = start(shadowOf(main).getNextStartedActivity());
        assertEquals("Gate", ((Device) live.getIntent().getSerializableExtra("RELAY_DEVICE")).devNickName);
        assertTrue(TestSupport.idleUntil(() -> live.findViewById(R.id.iv_snap).isEnabled(), 5000));
        assertEquals(live.getString(R.string.live), ((TextView) live.findViewById(R.id.live_remind)).getText().toString());
        assertEquals("Front door", ((TextView) live.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void offlineDeviceShowsTheOfflineDialog() throws Exception {
        System.setProperty("nativeplayer.offline", "AAA-000300-BBB");
        try {
            Device device = save("AAA-000300-BBB", "Back door", 1, -1);
            start(new Intent().setClassName("com.ixretro.tosee", LivePlayerActivity.class.getName())
                    .putExtra("DEVICE", device).putExtra("MISNORECEIVER", false));
            assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
            // The expected text is the English string, so this assertion depends on the test
            // locale.
            assertEquals("The device is offline.", message.getText().toString());
        } finally {
            // Cleared in finally so the offline setting cannot reach other tests, even when an
            // assertion fails.
            System.clearProperty("nativeplayer.offline");
        }
    }

    private static int resId(Drawable drawable) {
        // Robolectric records which resource a drawable was created from, so the icon shown can be
        // compared by resource id.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static void reply(int key, String json) {
        PlayerEvent event = new PlayerEvent(14);
        event.result = key;
        event.content = json;
        EventBus.getDefault().post(event);
    }

    @Test
    public void batteryValueSplitsIntoStateAndPercentAndRssiPicksTheSignalLevel() throws Exception {
        LivePlayerActivity live = startConnected(save("AAA-000400-BBB", "Porch", 1, -1));
        ImageView battery = live.findViewById(R.id.low_power_status);
        // The value packs a state in the upper 16 bits and a percent in the lower 16. (1 << 16) |
        // 80 = 65616 means state 1 at 80%, shown as battery_80.
        reply(DoorBell.P2P_ATTR_LB, "{\"low_battery\":" + ((1 << 16) | 80) + "}");
        assertEquals(R.drawable.battery_80, resId(battery.getDrawable()));
        reply(DoorBell.P2P_ATTR_LB, "{\"low_battery\":" + ((1 << 16) | 100) + "}");
        assertEquals(R.drawable.battery_100, resId(battery.getDrawable()));
        // State 4 shows the charging icon even at 37%, and 4 is also saved as the device's
        // lowPower.
        reply(DoorBell.P2P_ATTR_LB, "{\"low_battery\":" + ((4 << 16) | 37) + "}");
        assertEquals(R.drawable.battery_charging_100, resId(battery.getDrawable()));
        assertEquals(4, DeviceDbManager.getInstance().getDeviceByCode("AAA-000400-BBB").lowPower);

        ImageView wifi = live.findViewById(R.id.wifi_signal_status);
        // Each rssi value picks a level: -4000 gives signal_5, -6000 gives signal_4, -12000 gives
        // signal_0. A reply with no rssi hides the icon.
        reply(DoorBell.P2P_WIFI_SIGNAL_STRENTH, "{\"rssi\":-6000}");
        assertEquals(R.drawable.signal_4, resId(wifi.getBackground()));
        reply(DoorBell.P2P_WIFI_SIGNAL_STRENTH, "{\"rssi\":-4000}");
        assertEquals(R.drawable.signal_5, resId(wifi.getBackground()));
        reply(DoorBell.P2P_WIFI_SIGNAL_STRENTH, "{\"rssi\":-12000}");
        assertEquals(R.drawable.signal_0, resId(wifi.getBackground()));
        reply(DoorBell.P2P_WIFI_SIGNAL_STRENTH, "{}");
        assertEquals(View.GONE, wifi.getVisibility());
    }

    @Test
    public void sceneRowsMapToDeviceScenesAndTheChosenSceneIsSaved() throws Exception {
        LivePlayerActivity live = startConnected(save("AAA-000500-BBB", "Garage", 1, -1));
        // Runs pending main-thread work before the scene button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        live.findViewById(R.id.video_scene).performClick();
        ListView scenes = live.findViewById(R.id.lt_scenes);
        SceneAdapter six = (SceneAdapter) scenes.getAdapter();
        assertEquals(6, six.getCount());
        scenes.performItemClick(null, 1, 1);
        // A devType 1 device gets six rows. Clicking row 1 selects scene 2, so curPosition holds
        // the scene number, not the row index.
        assertEquals(2, six.curPosition);

        PlayerPanel panel = live.findViewById(R.id.player_panel);
        // Switching player 1's device to devType 2 and rebuilding gives four rows: row 0 maps to
        // scene 0 and row 1 to scene 3.
        panel.getPlayer(1).device.devType = 2;
        panel.initSceneList();
        SceneAdapter four = (SceneAdapter) scenes.getAdapter();
        assertEquals(4, four.getCount());
        scenes.performItemClick(null, 0, 0);
        assertEquals(0, four.curPosition);
        scenes.performItemClick(null, 1, 1);
        assertEquals(3, four.curPosition);
        // the choice is sent (command 17, then 15) and saved
        assertTrue(TestSupport.idleUntil(() -> DeviceDbManager.getInstance().getDeviceByCode("AAA-000500-BBB").scene == 3, 3000));
    }

    /** Real pixels: the snapshot decodes the device's RGB_565 frame. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void muteSnapshotRecordAndTalkWorkOnTheConnectedDevice() throws Exception {
        // Grants storage and microphone permissions and marks external storage as mounted, so the
        // snapshot and recording can be written and talk can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LivePlayerActivity live = startConnected(save("AAA-000600-BBB", "Hall", 1, -1));
        ImageView audio = live.findViewById(R.id.video_audio);
        TestSupport.click(audio);
        // The first click mutes, and the icon becomes voice_close.
        assertEquals(R.drawable.voice_close, resId(audio.getDrawable()));

        TestSupport.click(live.findViewById(R.id.iv_snap));
        // The snapshot is saved after the click returns, so the test waits until SnapRecordUtil
        // lists exactly one record.
        assertTrue(TestSupport.idleUntil(() -> SnapRecordUtil.getSnapRecords().size() == 1, 5000));
        SnapRecordUtil.SnapRecord record = SnapRecordUtil.getSnapRecords().get(0);
        assertTrue(record.path.endsWith(".png") && new File(record.path).length() > 0);
        // The saved image is 1920 px wide, the width of the device's frame.
        assertEquals(1920, record.width);

        TestSupport.click(live.findViewById(R.id.iv_rec));
        TextView recTime = live.findViewById(R.id.video_rec_time);
        // Waiting until the timer reads 00:00:02 shows that recording went on for at least two
        // seconds.
        assertTrue(TestSupport.idleUntil(() -> recTime.getText().toString().equals("00:00:02"), 5000));
        TestSupport.click(live.findViewById(R.id.iv_rec));
        // A second click stops recording and hides the time box.
        assertEquals(View.GONE, live.findViewById(R.id.live_video_rec_time_box).getVisibility());

        TestSupport.click(live.findViewById(R.id.iv_talk));
        assertEquals(R.drawable.play_talk_sel, resId(((ImageView) live.findViewById(R.id.iv_talk)).getDrawable()));
    }

    /** One finger down near the right edge, then steps of 40 px up (dy < 0) or down. */
    private static void swipe(View panel, int steps, int dy) {
        // Each step comes 10 ms after the one before, moving dy pixels from a start at y = 500.
        float x = panel.getResources().getDisplayMetrics().widthPixels * 0.9f;
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 500, 0));
        for (int i = 1; i <= steps; i++) {
            panel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 500 + i * dy, 0));
        }
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 10 + 10, MotionEvent.ACTION_UP, x, 500 + steps * dy, 0));
    }

    @Test
    @Config(qualifiers = "land")
    public void volumeSwipeInLandscapeKeepsTheSwipedLevelAndMutesAtZero() throws Exception {
        LivePlayerActivity live = startConnected(save("AAA-000700-BBB", "Yard", 1, -1));
        PlayerPanel panel = live.findViewById(R.id.player_panel);
        AudioManager audio = (AudioManager) live.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // One 40 px step upward raises the stream volume by exactly one.
        swipe(panel, 1, -40);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(panel.isMuted());
        // After the raise the level is volume + 1, and that many 40 px steps down bring it exactly
        // to 0. Reaching 0 also mutes the panel.
        swipe(panel, volume + 1, 40);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(panel.isMuted());
    }
}
