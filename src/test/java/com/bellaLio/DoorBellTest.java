/*
 * Robolectric tests of DoorBell's connect results and its status parsing. Results reach the test
 * as EventBus events of type 1, delivered on the main thread, so each connect waits in
 * TestSupport.idleUntil until result is filled. Cases are arranged through NativePlayer's static
 * map of bells and a system property. setUp clears all static state and registers the test on a
 * fresh bus.
 */
package com.bellaLio;

import com.ixretro.tosee.TestSupport;
import com.ixretro.tosee.bean.DevStatus;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.event.PlayerEvent;
import com.ixretro.tosee.util.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DoorBellTest {

    /**
     * Holds the latest type 1 event; connect sets it to null first, so it waits for a new one.
     */
    private PlayerEvent result;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        EventBus.getDefault().register(this);
    }

    /**
     * MAIN delivery happens only when the main looper runs, which idleUntil does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(PlayerEvent event) {
        if (event.type == 1) {
            result = event;
        }
    }

    private PlayerEvent connect(String code, Device relay) throws Exception {
        Device device = new Device();
        device.devCode = code;
        DoorBell doorBell = new DoorBell(1);
        doorBell.mDevice = device;
        // Both fields are set only in the relay case; the plain cases leave sid and mRelay at
        // their defaults.
        if (relay != null) {
            device.sid = 1L;
            doorBell.mRelay = relay;
        }
        result = null;
        doorBell.connect();
        // Fails the test when no type 1 event arrives within 5000 ms.
        assertTrue(TestSupport.idleUntil(() -> result != null, 5000));
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, NativePlayer.Bell> bells() throws Exception {
        // Reads NativePlayer's private static map by reflection; entries put here, such as an
        // owner, shape the next connect.
        return (Map<String, NativePlayer.Bell>) TestSupport.getStatic(NativePlayer.class, "bells");
    }

    @Test
    public void connectRetriesThenEndsWithItsFinalError() throws Exception {
        // The property names the code that must end offline. It is cleared in finally, so a failed
        // assertion cannot leak it into later cases.
        System.setProperty("nativeplayer.offline", "AAA-000300-BBB");
        try {
            PlayerEvent offline = connect("AAA-000300-BBB", null);
            assertEquals(DoorBell.CONNECT_NOT_ONLINE, offline.result);
            assertEquals("000300-6", offline.message);
        } finally {
            System.clearProperty("nativeplayer.offline");
        }
        // back online: the same door bell connects again
        DoorBell doorBell = result.doorBell;
        result = null;
        doorBell.connect();
        assertTrue(TestSupport.idleUntil(() -> result != null, 5000));
        assertEquals(DoorBell.CONNECT_SUCC, result.result);

        // the relay answers but does not know the device: both passes fail to wake it
        Device relay = new Device();
        relay.devCode = "AAA-000123-BBB";
        PlayerEvent notWoken = connect("AAA-000200-BBB", relay);
        assertEquals(DoorBell.CONNECT_FAILED, notWoken.result);
        assertEquals("000200-113", notWoken.message);

        // owned by another phone, and no share code kept for it
        NativePlayer.Bell owned = new NativePlayer.Bell("AAA-000600-BBB");
        owned.owner = "other-phone";
        bells().put(owned.code, owned);
        assertEquals(DoorBell.ERROR_P2P_INVALID_SHARE_CODE, connect("AAA-000600-BBB", null).result);

        // Four sessions on this code are first logged in with the app's UUID, so the next connect
        // is expected to be refused for too many users.
        for (int i = 0; i < 4; i++) {
            int handle = NativePlayer.createPlayer(null, 1);
            NativePlayer.connectPlayer(handle, "AAA-000700-BBB");
            NativePlayer.login(handle, SpUtil.getString("UUID"), "1.0.0", "");
        }
        assertEquals(DoorBell.ERROR_P2P_LOGIN_MAX_USERS, connect("AAA-000700-BBB", null).result);
    }

    @Test
    public void statusFallsBackToDefaultsAndNeedsItsRequiredKeys() throws Exception {
        assertEquals(DoorBell.CONNECT_SUCC, connect("AAA-000800-BBB", null).result);
        DoorBell doorBell = result.doorBell;
        Map<String, Object> status = bells().get("AAA-000800-BBB").status;
        for (String key : new String[]{"mcu_ver", "function_flag", "device_mode", "flip_angle", "lowpower_push",
                "anti_freq", "low_battery", "sd_stat", "utn_open"}) {
            status.remove(key);
        }
        // Plain values are set alongside the removals: rec_on true must map to rec_time 15, pir_on
        // false to pir 0, and rssi -65 passes straight through.
        status.put("rec_on", true);
        status.put("pir_on", false);
        status.put("rssi", -65);
        PlayerEvent event = new PlayerEvent(6);
        doorBell.statuByJson(event, true);
        DevStatus devStatus = event.devStatus;
        // Missing optional keys must fall back to defaults: "(null)" for mcu_ver, 50 for
        // anti_freq, and -1 for low_power and utn_open.
        assertEquals("(null)", devStatus.mcu_ver);
        assertEquals(50, devStatus.anti_freq);
        assertEquals(15, devStatus.rec_time);
        assertEquals(0, devStatus.pir);
        assertEquals(-1, devStatus.low_power);
        assertEquals(-1, devStatus.utn_open);
        assertEquals(-65, devStatus.rssi);

        // devType 3 with false must still read ssid from the status.
        doorBell.mDevice.devType = 3;
        doorBell.statuByJson(event, false);
        assertEquals("Home-WiFi", event.devStatus.ssid);

        status.remove("mac");
        // mac is required: without it the call must leave devStatus null rather than throw.
        doorBell.statuByJson(event, false);
        assertNull(event.devStatus);
    }
}
