/*
 * Exercises the relay settings page: admin-password login, the info rows, the signal display,
 * rename, Wi-Fi switching, the time-zone and firmware prompts, and the connect-error messages.
 * open() saves a relay record (devType 3) and builds the page with it as DEVICE. Tests then answer
 * its dialogs through type(), message() and confirm(), which all wait until the latest dialog of
 * the right class is showing. System properties set before open() change what the relay reports,
 * and tearDown clears them.
 */
package com.ixretro.tosee.mian.relay;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellaLio.DoorBell;
import com.ixretro.tosee.R;
import com.ixretro.tosee.TestSupport;
import com.ixretro.tosee.bean.DevStatus;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.event.PlayerEvent;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.ui.customDialog.CustomDialog;
import com.ixretro.tosee.ui.customDialog.InputDialog;
import com.ixretro.tosee.util.DeviceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static com.ixretro.tosee.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RelaySetUpActivityTest {
    private static final String CODE = "AAA-000123-BBB";

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @After
    public void tearDown() {
        // These properties are cleared after each test so that an offline relay, or a zone or
        // version on offer, does not carry over.
        System.clearProperty("nativeplayer.offline");
        System.clearProperty("nativeplayer.tz");
        System.clearProperty("nativeplayer.upg_ver");
    }

    /** The Devices page opens a saved relay's settings with its DEVICE extra. */
    private RelaySetUpActivity open() {
        Device relay = new Device();
        relay.devCode = CODE;
        relay.devNickName = "Relay";
        relay.devType = 3;
        // The record must be stored before the page opens, because renaming and the time-zone and
        // upgrade steps are checked against the stored copy.
        DeviceDbManager.getInstance().saveDevice(relay);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelaySetUpActivity.class).putExtra("DEVICE", relay);
        return Robolectric.buildActivity(RelaySetUpActivity.class, intent).setup().get();
    }

    private static Dialog awaitDialog(Class<? extends Dialog> type) throws Exception {
        // Dialogs open in reply to events that have not yet been handled, so this waits up to the
        // 5000 limit for a showing dialog of the asked class and then returns it.
        assertTrue(idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the shown InputDialog and confirms. */
    private static Dialog type(String text) throws Exception {
        Dialog dialog = awaitDialog(InputDialog.class);
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText(text);
        dialog.findViewById(R.id.dialog_confirm).performClick();
        shadowOf(getMainLooper()).idle();
        return dialog;
    }

    private static String message() throws Exception {
        return ((TextView) awaitDialog(CustomDialog.class).findViewById(R.id.dialog_message)).getText().toString();
    }

    private static void confirm() throws Exception {
        awaitDialog(CustomDialog.class).findViewById(R.id.dialog_confirm).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String text(RelaySetUpActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void awaitLogin(RelaySetUpActivity page) throws Exception {
        type("admin");
        // The MCU text appears once the admin login has succeeded, so the page's info rows are
        // filled when this returns.
        assertTrue(idleUntil(() -> text(page, R.id.tv_relay_mcu).equals("MCU-1.0.2"), 5000));
    }

    private static int resId(Drawable drawable) {
        // Gives the resource id the drawable was made from, so icons can be compared with
        // R.drawable ids.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void relaySettingsShowInfoRenameAndSwitchWifi() throws Exception {
        RelaySetUpActivity page = open();
        awaitLogin(page);
        // The DID number shown is the middle part of the code, 000123 from AAA-000123-BBB.
        assertEquals("000123", text(page, R.id.tv_relay_did_num));
        assertTrue(text(page, R.id.tv_relay_mac).startsWith("02:54:53:"));
        assertEquals("(RSSI -50)", text(page, R.id.tv_relay_signal));
        assertEquals("TS01-DB10-V1.0.3", text(page, R.id.tv_relay_FWVER));
        assertEquals("GMT+00:00", text(page, R.id.tv_time_zone));
        assertEquals("Home-WiFi", text(page, R.id.tv_switch_wifi));

        page.findViewById(R.id.tv_relay_nickName).performClick();
        type("Porch relay");
        // The new name must show on the page and in the stored record.
        assertEquals("Porch relay", text(page, R.id.tv_relay_nickName));
        assertEquals("Porch relay", DeviceDbManager.getInstance().getDeviceByCode(CODE).devNickName);

        page.findViewById(R.id.tv_switch_wifi).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        RelaySwitchWifiActivity wifi = Robolectric.buildActivity(RelaySwitchWifiActivity.class, started).setup().get();
        ListView list = wifi.findViewById(R.id.lv_relay_wifi);
        // Three networks are listed, each with a signal icon on the right: compound drawable index
        // 2.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 3, 5000));
        String[] ssids = {"Home-WiFi", "Office-5G", "Garden"};
        int[] signals = {R.drawable.signal_5, R.drawable.signal_3, R.drawable.signal_2};
        for (int i = 0; i < 3; i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            assertEquals(ssids[i], row.getText().toString());
            assertEquals(signals[i], resId(row.getCompoundDrawables()[2]));
        }
        // Each pick of the second network, Office-5G, asks for a password again. An empty one is
        // refused with a toast, and "short" fails while the page stays open.
        list.performItemClick(null, 1, 1);
        type("");
        assertEquals(wifi.getString(R.string.relay_wifi_pwd_empty), ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 1, 1);
        type("short");
        assertEquals(wifi.getString(R.string.relay_switch_wifi_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(wifi.isFinishing());
        list.performItemClick(null, 1, 1);
        type("secret123");
        // A password that is taken finishes the Wi-Fi page with relayFinish set, and handing that
        // result back finishes the settings page too.
        assertTrue(wifi.isFinishing());
        assertTrue(shadowOf(wifi).getResultIntent().getBooleanExtra("relayFinish", false));
        shadowOf(page).receiveResult(started, shadowOf(wifi).getResultCode(), shadowOf(wifi).getResultIntent());
        assertTrue(page.isFinishing());
    }

    @Test
    public void connectResultsShowTheirMessages() throws Exception {
        // With the offline property set to this code, the first dialog is the not-online message.
        System.setProperty("nativeplayer.offline", CODE);
        RelaySetUpActivity page = open();
        assertEquals(page.getString(R.string.device_not_online), message());
        int[] codes = {DoorBell.ERROR_P2P_LOGIN_MAX_USERS, DoorBell.ERROR_P2P_INVALID_SHARE_CODE, DoorBell.ERROR_P2P_MAX_VERIFY_USER, DoorBell.CONNECT_FAILED};
        int[] texts = {R.string.login_max_error, R.string.verift_error, R.string.verify_max_error, R.string.device_connect_failed};
        for (int i = 0; i < codes.length; i++) {
            PlayerEvent event = new PlayerEvent(1);
            event.result = codes[i];
            event.message = "000123" + codes[i];
            page.onPlayerEvent(event);
            // Each connect error shows the event's message, two spaces and the error's own text,
            // in a dialog.
            assertEquals("000123" + codes[i] + "  " + page.getString(texts[i]), message());
        }
        confirm();
        // Confirming the last error dialog closes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void signalLevelsAndColours() throws Exception {
        // Results hold at both ends: -120 gives level 0, and both -55 and -30 give 5, the top of
        // the six levels.
        assertEquals(0, DeviceUtil.calculateSignalLevel(-120, 6));
        assertEquals(2, DeviceUtil.calculateSignalLevel(-77, 6));
        assertEquals(5, DeviceUtil.calculateSignalLevel(-55, 6));
        assertEquals(5, DeviceUtil.calculateSignalLevel(-30, 6));
        RelaySetUpActivity page = open();
        awaitLogin(page);
        int[] rssi = {-100, -85, -75, -68, -60, -50};
        String[] colours = {"#FF0000", "#FF4500", "#EEC900", "#EEDC82", "#7FFF00", "#76EE00"};
        int[] icons = {R.drawable.signal_0, R.drawable.signal_1, R.drawable.signal_2, R.drawable.signal_3, R.drawable.signal_4, R.drawable.signal_5};
        TextView signal = page.findViewById(R.id.tv_relay_signal);
        View icon = page.findViewById(R.id.iv_relay_signal);
        // Levels 0 to 5 check the colour and icon for each RSSI in the table; a seventh pass with
        // -100000 must show "(RSSI Unknown)".
        for (int level = 0; level <= 6; level++) {
            PlayerEvent event = new PlayerEvent(1);
            event.result = DoorBell.CONNECT_SUCC;
            event.devStatus = new DevStatus();
            event.devStatus.rssi = level < 6 ? rssi[level] : -100000;
            page.onPlayerEvent(event);
            String shown = level < 6 ? "(RSSI " + rssi[level] + ")" : "(RSSI Unknown)";
            assertTrue(idleUntil(() -> signal.getText().toString().equals(shown), 5000));
            if (level < 6) {
                assertEquals(Color.parseColor(colours[level]), signal.getCurrentTextColor());
                assertEquals(icons[level], resId(icon.getBackground()));
            }
        }
        // After the unknown RSSI the icon is hidden.
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void wrongAdminPasswordIsAskedAgainAndOfferedChangesAreSet() throws Exception {
        System.setProperty("nativeplayer.tz", "GMT+13:45");
        System.setProperty("nativeplayer.upg_ver", "TS01-DB10-V1.0.4");
        RelaySetUpActivity page = open();
        Dialog first = type("wrong");
        // A wrong password gives the password-error toast, and a new input dialog, not the first
        // one, asks again.
        assertTrue(idleUntil(() -> page.getString(R.string.connect_device_pwd_error).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNotSame(first, awaitDialog(InputDialog.class));
        awaitLogin(page);

        assertEquals("GMT+13:45", text(page, R.id.tv_time_zone));
        page.findViewById(R.id.upgrade_time_zone).performClick();
        confirm();
        // Setting the time zone replaces the relay's GMT+13:45 with the phone's zone, hides the
        // button and stores the zone.
        assertEquals(DeviceUtil.getTimeZone(), text(page, R.id.tv_time_zone));
        assertEquals(View.GONE, page.findViewById(R.id.upgrade_time_zone).getVisibility());
        assertEquals(DeviceUtil.getTimeZone(), DeviceDbManager.getInstance().getDeviceByCode(CODE).timeZone);

        page.findViewById(R.id.upgrade_relay_FWVER).performClick();
        confirm();
        // Confirming the upgrade shows an upgrading prompt. Confirming that stores the new version
        // and closes the page.
        assertEquals(page.getString(R.string.upgrading_prompt), message());
        confirm();
        assertEquals("TS01-DB10-V1.0.4", DeviceDbManager.getInstance().getDeviceByCode(CODE).softwareVersion);
        assertTrue(page.isFinishing());
    }
}
