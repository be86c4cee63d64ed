/*
 * Drives ConfigActivity_1, which lists saved relays and, depending on the TYPE extra, does one of
 * two things. With 0 it asks a chosen relay for its devices and offers them to add; with 1 it
 * saves a code the user types. Codes and names are entered through InputDialog. New devices are
 * saved through DeviceDbManager with the relay's id as sid. Relay replies arrive as PlayerEvent
 * posts on the EventBus.
 */
package com.ixretro.tosee.mian.config;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellaLio.NativePlayer;
import com.ixretro.tosee.R;
import com.ixretro.tosee.TestSupport;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.event.PlayerEvent;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.ui.customDialog.InputDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivity_1Test {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    private static Device save(String code, int type, long sid) {
        Device device = new Device();
        device.devCode = code;
        device.devNickName = "Relay";
        device.devType = type;
        device.sid = sid;
        DeviceDbManager.getInstance().saveDevice(device);
        // The device is read back by code, so the returned object carries the id assigned on save.
        return DeviceDbManager.getInstance().getDeviceByCode(code);
    }

    private static ActivityController<ConfigActivity_1> start(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigActivity_1.class).putExtra("TYPE", type);
        return Robolectric.buildActivity(ConfigActivity_1.class, intent).setup();
    }

    private static String text(ConfigActivity_1 activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types text into the latest input dialog and confirms it. */
    private static void confirmInput(String text) throws Exception {
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof InputDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With null, the dialog's own text is kept; the add test uses this to accept the suggested
        // name.
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.dialog_input)).setText(text);
        }
        dialog.findViewById(R.id.dialog_confirm).performClick();
    }

    @Test
    public void addDeviceSavesAReportedDeviceBehindTheRelay() throws Exception {
        Device relay = save("TOSEE-000200-AAAAA", 3, -1);
        // One device is already saved behind the relay before the activity starts.
        save("TOSEE-000201-AAAAA", 1, relay.id);
        ActivityController<ConfigActivity_1> controller = start(0);
        ConfigActivity_1 activity = controller.get();
        assertEquals(activity.getString(R.string.add_device), text(activity, R.id.toolbar_title));
        ListView list = activity.findViewById(R.id.config_list);
        assertEquals("Relay", list.getItemAtPosition(0));

        shadowOf(list).performItemClick(0);
        // Clicking the relay asks it for its devices. The reply replaces the relay list with two
        // entries, and the test waits up to 10 s.
        assertTrue(TestSupport.idleUntil(() -> list.getCount() == 2, 10000));
        // A device already saved behind the relay is marked " (added)"; a new device shows only
        // its code.
        assertEquals("TOSEE-000201-AAAAA (added)", list.getItemAtPosition(0));
        assertEquals("TOSEE-000202-AAAAA", list.getItemAtPosition(1));

        shadowOf(list).performItemClick(1);
        // Accepting the suggested name saves the middle group of the code as the nickname:
        // TOSEE-000202-AAAAA gives 000202.
        confirmInput(null);
        Device device = DeviceDbManager.getInstance().getDeviceByCode("TOSEE-000202-AAAAA");
        assertEquals(relay.id, device.sid);
        assertEquals("000202", device.devNickName);
        assertEquals(1, device.devType);
        // The relay now has two devices: the one saved earlier and the new one.
        assertEquals(2, DeviceDbManager.getInstance().getDevicesBySid(relay.id).size());
        assertTrue(activity.isFinishing());

        controller.pause().stop().destroy();
        // Destroying the activity must close the session it used to query the relay.
        assertTrue(((Map<?, ?>) TestSupport.getStatic(NativePlayer.class, "sessions")).isEmpty());
    }

    @Test
    public void codeBridgingSavesATypedCode() throws Exception {
        Device relay = save("TOUSA-000300-BBBBB", 3, -1);
        ConfigActivity_1 activity = start(1).get();
        assertEquals(activity.getString(R.string.code_bridging_mode), text(activity, R.id.toolbar_title));
        ListView list = activity.findViewById(R.id.config_list);

        shadowOf(list).performItemClick(0);
        // A code with only two groups is rejected. Idling the main looper lets the error toast
        // post before it is read.
        confirmInput("TOUSA-000310");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.config_code_error), ShadowToast.getTextOfLatestToast());

        shadowOf(list).performItemClick(0);
        // A full three-group code is accepted and followed by a second dialog for the nickname, so
        // two confirmations are needed.
        confirmInput("TOUSA-000310-BBBBB");
        confirmInput("Gate");
        Device device = DeviceDbManager.getInstance().getDeviceByCode("TOUSA-000310-BBBBB");
        assertEquals(relay.id, device.sid);
        assertEquals("Gate", device.devNickName);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void relayListAndSubDeviceReplies() throws Exception {
        ConfigActivity_1 activity = start(0).get();
        // With no relay saved, the tip shows config_no_relay.
        assertEquals(activity.getString(R.string.config_no_relay), text(activity, R.id.config_tip));

        // a relay reporting no device, then a reply of another DoorBell, which is not listed
        save("TOSEE-RELAY-AAAAA", 3, -1);
        // A new activity is started after the save so that its list includes the relay.
        activity = start(0).get();
        ListView list = activity.findViewById(R.id.config_list);
        shadowOf(list).performItemClick(0);
        // A final copy of activity, because a lambda cannot capture the reassigned variable.
        ConfigActivity_1 page = activity;
        assertTrue(TestSupport.idleUntil(() -> page.getString(R.string.config_no_device).equals(text(page, R.id.config_tip)), 10000));
        PlayerEvent other = new PlayerEvent(20);
        other.message = "{\"devices\":[{\"did\":\"TOSEE-000401-AAAAA\",\"type\":1}]}";
        EventBus.getDefault().post(other);
        // The reply names a device, yet the list stays at 0.
        assertEquals(0, list.getCount());
    }
}
