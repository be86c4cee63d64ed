/*
 * Drives the device settings page and its sub-pages (record time, seek, anti-flicker, info) in
 * Robolectric against a DoorBell that is either connected or not. Each test saves one device
 * record, sets App.doorBell, builds the settings page with that device as its DEVICE extra, and
 * clicks rows to start sub-pages. Results go back to the settings page by hand through close().
 * Checks are made in three places: the views, the DoorBell's own status read through
 * deviceStatus(), and the stored record read through saved().
 */
package com.ixretro.tosee.mian.live.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.bellaLio.DoorBell;
import com.ixretro.tosee.R;
import com.ixretro.tosee.TestSupport;
import com.ixretro.tosee.bean.DevStatus;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.common.App;
import com.ixretro.tosee.event.PlayerEvent;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.util.ActivityStack;
import com.ixretro.tosee.util.DeviceUtil;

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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceSetUpActivityTest {

    /**
     * Serves as the device code and as the database key that saved() looks up, so every test reads
     * back the same record.
     */
    private static final String CODE = "TOSEE-000123-ABCDE";

    private Device device;
    private DeviceSetUpActivity setUp;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before each test so that no DoorBell, stored record or activity
        // slot is left over from an earlier test; the device is then saved with the LED on, which
        // gives the LED test a state to turn off.
        TestSupport.resetSingletons();
        device = new Device();
        device.devCode = CODE;
        device.devNickName = "Door";
        device.devType = 1;
        device.ledOn = true;
        DeviceDbManager.getInstance().saveDevice(device);
    }

    @After
    public void tearDown() {
        // These properties are set only by the info-page test. Clearing them stops their values
        // from leaking into later tests in the same JVM.
        System.clearProperty("nativeplayer.upg_ver");
        System.clearProperty("nativeplayer.tz");
    }

    /** Opens the settings page as LivePlayerActivity.openSetup does; a connected one waits for the status. */
    private void openSetUp(boolean connected) throws Exception {
        // The page reads App.doorBell, so it must be set, and connected when asked for, before the
        // activity is built.
        App.doorBell = new DoorBell(device.devType);
        App.doorBell.mDevice = device;
        if (connected) {
            App.doorBell.connect();
            assertTrue(TestSupport.idleUntil(App.doorBell::isConnected, 5000));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSetUpActivity.class).putExtra("DEVICE", device);
        setUp = Robolectric.buildActivity(DeviceSetUpActivity.class, intent).setup().get();
        if (connected) {
            // A connected page fills the record-time text only once the status reply has arrived,
            // so waiting for a non-empty text keeps the later assertions from racing that reply.
            assertTrue(TestSupport.idleUntil(() -> !text(setUp, R.id.sdcard_rec_text).isEmpty(), 5000));
        }
    }

    /**
     * Clicking the row only records the started intent. getNextStartedActivity takes that intent
     * off the queue, and setup() then builds the sub-page through create, start and resume.
     */
    private <T extends Activity> ActivityController<T> open(int rowId, Class<T> page) {
        setUp.findViewById(rowId).performClick();
        return Robolectric.buildActivity(page, shadowOf(setUp).getNextStartedActivity()).setup();
    }

    /** Closes the page with its back arrow and hands its result to the settings page. */
    private void close(Activity page) {
        page.findViewById(R.id.return_back).performClick();
        assertTrue(page.isFinishing());
        // The pages are built on their own, so the sub-page's result code and intent are passed to
        // the settings page's result handler by hand, as the system would do.
        shadowOf(setUp).receiveResult(new Intent(setUp, page.getClass()), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills a fresh event from the DoorBell's current status. The checks then see what the device
     * holds, not only what the page shows.
     */
    private static DevStatus deviceStatus() {
        PlayerEvent event = new PlayerEvent(6);
        App.doorBell.statuByJson(event, false);
        return event.devStatus;
    }

    /**
     * Returns null once the device has been deleted, which the delete check relies on.
     */
    private static Device saved() {
        return DeviceDbManager.getInstance().getDeviceByCode(CODE);
    }

    @Test
    public void settingsPageShowsTheStatusAndItsSwitchesAndFormatChangeTheDevice() throws Exception {
        openSetUp(true);
        // All of these strings come from the status the connected DoorBell reports; the version is
        // also written into the stored record.
        assertEquals("15s", text(setUp, R.id.sdcard_rec_text));
        assertEquals("29.72 GB", text(setUp, R.id.tv_sdTotal));
        assertEquals("28.72 GB", text(setUp, R.id.tv_sdUser));
        assertEquals("50HZ", text(setUp, R.id.text_anti_flicker_hz));
        assertEquals("TS01-DB10-V1.0.3", saved().softwareVersion);

        // The device started with the LED on, so one click must turn it off on the DoorBell and in
        // the stored record.
        setUp.findViewById(R.id.switch_setup_led).performClick();
        assertFalse(deviceStatus().led_on);
        assertFalse(saved().ledOn);

        // Formatting needs the confirm dialog. Afterwards used space equals the total (29.72 GB),
        // and the device reports sd_used as 0.
        setUp.findViewById(R.id.text_format_sdcard).performClick();
        confirmDialog();
        assertEquals(setUp.getString(R.string.dev_setup_format_sdcard_succ), ShadowToast.getTextOfLatestToast());
        assertEquals("29.72 GB", text(setUp, R.id.tv_sdUser));
        assertEquals(0, deviceStatus().sd_used);
    }

    @Test
    public void sizesFunctionFlagsAndRefusedSwitches() throws Exception {
        openSetUp(false);
        // The expected strings fit a size in KB divided by 1024 for MB and again for GB, to two
        // places: 15000000/1024/1024 ≈ 14.305 gives 14.31 GB, and 1000/1024 ≈ 0.977 gives 0.98 MB.
        Method formatSize = DeviceSetUpActivity.class.getDeclaredMethod("formatSize", long.class);
        formatSize.setAccessible(true);
        assertEquals("14.31 GB", formatSize.invoke(setUp, 15000000L));
        assertEquals("0.98 MB", formatSize.invoke(setUp, 1000L));
        assertEquals("0.49 MB", formatSize.invoke(setUp, 500L));

        // a disconnected DoorBell refuses: the switch goes back and the record stays
        setUp.findViewById(R.id.switch_setup_led).performClick();
        assertTrue(((Switch) setUp.findViewById(R.id.switch_setup_led)).isChecked());
        assertTrue(saved().ledOn);

        // Each row holds a function_flag, the expected visibility of the flip switch and of the
        // low-battery switch, and the FUCTITION_FLAG the record-time page is then started with: 4
        // hides both and passes 1, while 10 shows both and passes -1.
        int[][] flags = {{4, View.GONE, View.GONE, 1}, {10, View.VISIBLE, View.VISIBLE, -1}};
        for (int[] flag : flags) {
            PlayerEvent event = new PlayerEvent(6);
            event.devStatus = new DevStatus();
            event.devStatus.function_flag = flag[0];
            // The status is posted on the EventBus as the page would get it, and the main looper
            // is idled so that the subscriber runs before the checks.
            EventBus.getDefault().post(event);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(flag[1], setUp.findViewById(R.id.switch_flip).getVisibility());
            assertEquals(flag[2], setUp.findViewById(R.id.switch_low_battery).getVisibility());
            setUp.findViewById(R.id.text_sdcard_rec).performClick();
            assertEquals(flag[3], shadowOf(setUp).getNextStartedActivity().getIntExtra("FUCTITION_FLAG", 0));
        }
    }

    @Test
    public void recordTimeSeekAndAntiFlickerPagesChangeTheDeviceAndTheSettingsPage() throws Exception {
        openSetUp(true);
        DeviceSetUpRecTimeActivity rec = open(R.id.text_sdcard_rec, DeviceSetUpRecTimeActivity.class).get();
        RadioGroup times = rec.findViewById(R.id.rg_choices);
        // The record-time page offers six choices, and the last one is the permanent-recording
        // option.
        assertEquals(6, times.getChildCount());
        assertEquals(rec.getString(R.string.device_permanent_video), ((TextView) times.getChildAt(5)).getText().toString());
        times.getChildAt(4).performClick();
        // The pick is placed in the result intent as soon as it is made, before the page is
        // closed.
        assertEquals(30, ((Device) shadowOf(rec).getResultIntent().getSerializableExtra("DEVICE")).recorderOn);
        close(rec);
        assertEquals("30s", text(setUp, R.id.sdcard_rec_text));
        assertEquals(30, deviceStatus().rec_time);
        assertEquals(30, saved().recorderOn);

        int[][] seeks = {{R.id.text_pir_sensitivity, 3}, {R.id.text_intercom_volume, 8}};
        for (int[] seek : seeks) {
            DeviceSetUpSeekActivity page = open(seek[0], DeviceSetUpSeekActivity.class).get();
            SeekBar bar = page.findViewById(R.id.seek_bar);
            bar.setProgress(seek[1]);
            // setProgress alone does not call onStopTrackingTouch, which only a user's touch would
            // call, so it is called by hand so that the page sends the value.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            assertEquals(String.valueOf(seek[1]), text(page, R.id.tv_seek_value));
            close(page);
        }
        // Both seek values must reach the DoorBell and the stored record: pir is 3 and
        // intercom_vol is 8.
        assertEquals(3, deviceStatus().pir);
        assertEquals(8, deviceStatus().intercom_vol);
        assertEquals(3, saved().pir);
        assertEquals(8, saved().intercomVolume);

        DeviceSetUpAntiFlickerActivity anti = open(R.id.text_anti_flicker, DeviceSetUpAntiFlickerActivity.class).get();
        RadioGroup freqs = anti.findViewById(R.id.rg_choices);
        // The third choice sets 60 Hz on the device.
        freqs.getChildAt(2).performClick();
        assertEquals(60, deviceStatus().anti_freq);
        // refused picks go back
        App.doorBell.disConnect();
        freqs.getChildAt(0).performClick();
        // The pick refused while disconnected must leave the 60 Hz button checked.
        assertEquals(freqs.getChildAt(2).getId(), freqs.getCheckedRadioButtonId());
        close(anti);
        assertEquals("60HZ", text(setUp, R.id.text_anti_flicker_hz));

        // Still disconnected: moving the pir bar to 1 springs back to the stored 3, and no result
        // is set.
        DeviceSetUpSeekActivity page = open(R.id.text_pir_sensitivity, DeviceSetUpSeekActivity.class).get();
        SeekBar bar = page.findViewById(R.id.seek_bar);
        bar.setProgress(1);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(3, bar.getProgress());
        assertNull(shadowOf(page).getResultIntent());
    }

    @Test
    public void infoPageRenamesSetsTheTimeZoneUpgradesAndDeletesTheDevice() throws Exception {
        // The version property is what the device later reports as sw_ver after the upgrade, and
        // the time zone differs from the phone's, so the page offers to set it. Both must be set
        // before the DoorBell connects.
        System.setProperty("nativeplayer.upg_ver", "TS01-DB10-V1.0.4");
        System.setProperty("nativeplayer.tz", "GMT+13:45");
        openSetUp(true);
        // The new-info mark shows while the device reports a version that differs from its stored
        // one.
        assertEquals(View.VISIBLE, setUp.findViewById(R.id.dev_new_info).getVisibility());
        DeviceSetUpInfoActivity info = open(R.id.text_product_info, DeviceSetUpInfoActivity.class).get();
        assertEquals(CODE, text(info, R.id.tv_device_code));
        assertEquals("(RSSI -50)", text(info, R.id.tv_signal));

        // Renaming, setting the time zone and upgrading each go through their own confirm dialog,
        // in this order.
        info.findViewById(R.id.tv_nickname).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_input)).setText("Front door");
        confirmDialog();
        info.findViewById(R.id.tv_set_time_zone).performClick();
        confirmDialog();
        info.findViewById(R.id.tv_upgrade).performClick();
        confirmDialog();
        // Once the zone has been set the row is hidden, and the device reports the phone's zone.
        assertEquals(View.GONE, info.findViewById(R.id.tv_set_time_zone).getVisibility());
        assertEquals("TS01-DB10-V1.0.4", deviceStatus().sw_ver);
        assertEquals(DeviceUtil.getTimeZone(), deviceStatus().tz);
        assertEquals("Front door", saved().devNickName);
        close(info);
        // When the info page closes, the settings page hides the new-info mark and passes the new
        // nickname on in its own result.
        assertEquals(View.GONE, setUp.findViewById(R.id.dev_new_info).getVisibility());
        assertEquals("Front door", shadowOf(setUp).getResultIntent().getStringExtra("nickName"));

        info = open(R.id.text_product_info, DeviceSetUpInfoActivity.class).get();
        info.findViewById(R.id.tv_delete).performClick();
        confirmDialog();
        assertTrue(info.isFinishing());
        Intent result = shadowOf(info).getResultIntent();
        // Deleting returns a result with no DEVICE extra. The settings page takes that as removal,
        // finishes with exit set and leaves no stored record.
        assertNull(result.getSerializableExtra("DEVICE"));
        shadowOf(setUp).receiveResult(new Intent(setUp, DeviceSetUpInfoActivity.class), Activity.RESULT_OK, result);
        assertTrue(setUp.isFinishing());
        assertTrue(shadowOf(setUp).getResultIntent().getBooleanExtra("exit", false));
        assertNull(saved());
    }

    @Test
    public void subPagesHoldTheirSlotsAndDisconnectOnlyInTheBackground() throws Exception {
        openSetUp(true);
        ActivityController<DeviceSetUpSeekActivity> seek = open(R.id.text_intercom_volume, DeviceSetUpSeekActivity.class);
        // An open sub-page holds its own slot in ActivityStack; the seek page holds slot 7.
        assertSame(seek.get(), ActivityStack.getInstance().getActivity(7));
        close(seek.get());
        // Closing and destroying the sub-page empties its slot but keeps the connection.
        seek.pause().stop().destroy();
        assertTrue(App.doorBell.isConnected());
        assertNull(ActivityStack.getInstance().getActivity(7));

        // the settings page's error dialog is shown on the open sub-page and closes both
        DeviceSetUpInfoActivity info = open(R.id.text_product_info, DeviceSetUpInfoActivity.class).get();
        // The error event is raised while the info page is in front. Its dialog appears there, and
        // confirming it finishes both pages and clears App.doorBell.
        EventBus.getDefault().post(new PlayerEvent(13));
        confirmDialog();
        assertTrue(info.isFinishing());
        assertTrue(setUp.isFinishing());
        assertNull(App.doorBell);

        // A new settings page is built after the first one has finished; the setUp field now
        // points at it.
        openSetUp(true);
        ActivityController<DeviceSetUpAntiFlickerActivity> anti = open(R.id.text_anti_flicker, DeviceSetUpAntiFlickerActivity.class);
        assertSame(anti.get(), ActivityStack.getInstance().getActivity(6));
        // Stopping the sub-page, as when the app goes to the background, disconnects. Starting it
        // again then finishes both pages.
        anti.pause().stop();
        assertFalse(App.doorBell.isConnected());
        anti.start();
        assertTrue(anti.get().isFinishing());
        assertTrue(setUp.isFinishing());
    }
}
