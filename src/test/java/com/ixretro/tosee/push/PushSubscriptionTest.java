/*
 * Robolectric tests of the two subscription paths. PushSubscriber is checked through NDT_API's
 * static set of "token|did:channel" strings, and PushManager through DPS_Service.isSubscribed. A
 * completed subscription leaves a time in seconds in SpUtil under code + "fcm," + channel or code
 * + "dps," + channel. The tests write those records beforehand to control which devices are
 * skipped. Because the work runs on executors, await keeps advancing the main looper while it
 * polls.
 */
package com.ixretro.tosee.push;

import android.content.Intent;

import com.dps.ppcs_api.DPS_Service;
import com.ixretro.tosee.TestSupport;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.daemon.jni_daemon.Service1;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.index.MainActivity;
import com.ixretro.tosee.util.SpUtil;
import com.ndt.ppcs_api.NDT_API;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushSubscriptionTest {

    static final String TOSEE = "TOSEE-000101-ABCDE";
    static final String TOUSA = "TOUSA-000102-ABCDE";
    private static final String OLD = "TOSEE-000103-ABCDE";
    /**
     * 86400 seconds, the unit used by now() and by the stored records.
     */
    private static final long DAY = 24 * 3600;
    private Collection<?> ndtSubscriptions;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // The token becomes the "token-1|" prefix that ndtHolds looks for.
        SpUtil.putString("FCM_TOKEN", "token-1");
        ndtSubscriptions = (Collection<?>) TestSupport.getStatic(NDT_API.class, "subscriptions");
    }

    @After
    public void tearDown() {
        // Clears the servers property set by the second test so it does not reach later tests.
        System.clearProperty("ndt.subscribe_servers");
    }

    static Device save(String code, int channel, int devType, long sid) {
        Device device = new Device();
        device.devCode = code;
        device.pushEventCH = channel;
        device.devType = devType;
        device.sid = sid;
        DeviceDbManager.getInstance().saveDevice(device);
        return device;
    }

    /** Runs the main looper's clock on while the push executors work. */
    private static void await(BooleanSupplier condition) throws Exception {
        // Each poll first advances the main looper by 100 ms, so work posted back by the push
        // executors can run; the 10000 ms budget caps the wait.
        assertTrue(TestSupport.idleUntil(() -> {
            TestSupport.idleFor(100);
            return condition.getAsBoolean();
        }, 10000));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private boolean ndtHolds(String did, int channel) {
        return ndtSubscriptions.contains("token-1|" + did + ":" + channel);
    }

    @Test
    public void startSubscribesSavedDevicesThroughNdtAndDps() throws Exception {
        save(TOSEE, 0, 1, -1);
        save(TOUSA, 1, 1, -1);
        // A type 3 device is not subscribed by either path and gets no record.
        save("TOSEE-000109-RELAY", 0, 3, -1);
        Robolectric.buildActivity(MainActivity.class).setup();

        await(() -> SpUtil.getLong(TOSEE + "fcm,0") > 0 && SpUtil.getLong(TOUSA + "fcm,1") > 0
                && SpUtil.getLong(TOSEE + "dps,0") > 0 && SpUtil.getLong(TOUSA + "dps,1") > 0);
        assertTrue(ndtHolds(TOSEE, 0) && ndtHolds(TOUSA, 1));
        assertTrue(DPS_Service.isSubscribed(TOSEE, 0) && DPS_Service.isSubscribed(TOUSA, 1));
        assertFalse(SpUtil.contains("TOSEE-000109-RELAYfcm,0") || DPS_Service.isSubscribed("TOSEE-000109-RELAY", 0));
        // Starting MainActivity launches DPS_Service first and Service1 second, in that order.
        Intent dps = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Intent keepAlive = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DPS_Service.class.getName(), dps.getComponent().getClassName());
        assertEquals(Service1.class.getName(), keepAlive.getComponent().getClassName());
    }

    @Test
    public void subscriptionSkipsRecentRecordsModeOneAndChecksTheServer() throws Exception {
        // The three servers listed here end up in PushSubscriber's toseeServers, as checked below.
        System.setProperty("ndt.subscribe_servers", "SA,SB,SC");
        Device fresh = save(TOSEE, 0, 1, -1);
        Device old = save(OLD, 0, 1, -1);
        Device modeOne = save("TOSEE-000104-ABCDE", 0, 1, -1);
        modeOne.deviceMode = 1;
        List<Device> devices = Arrays.asList(fresh, old, modeOne);
        for (String service : new String[]{"fcm,", "dps,"}) {
            // TOSEE's records are one day old and OLD's are 61 days old. After the run only OLD is
            // subscribed again, TOSEE is skipped as recent, and the device with deviceMode 1 gets
            // no record on either path.
            SpUtil.putLong(TOSEE + service + 0, now() - DAY);
            SpUtil.putLong(OLD + service + 0, now() - 61 * DAY);
        }
        PushSubscriber.getInstance().subscribeDevices(devices, 0, false);
        PushManager.getInstance().subscribeDevices(devices, 0, false);

        await(() -> SpUtil.getLong(OLD + "fcm,0") > now() - DAY && SpUtil.getLong(OLD + "dps,0") > now() - DAY);
        assertTrue(ndtHolds(OLD, 0) && DPS_Service.isSubscribed(OLD, 0));
        assertFalse(ndtHolds(TOSEE, 0) || DPS_Service.isSubscribed(TOSEE, 0));
        assertFalse(SpUtil.contains("TOSEE-000104-ABCDEfcm,0") || SpUtil.contains("TOSEE-000104-ABCDEdps,0"));
        // the query reply's subscribe servers
        Field servers = PushSubscriber.class.getDeclaredField("toseeServers");
        servers.setAccessible(true);
        assertArrayEquals(new String[]{"SA", "SB", "SC"}, (String[]) servers.get(PushSubscriber.getInstance()));

        // isCheck: a recent record counts only for a subscription the server still lists
        long recent = now() - DAY;
        for (String service : new String[]{"fcm,", "dps,"}) {
            SpUtil.putLong(OLD + service + 0, recent);
        }
        devices = Arrays.asList(old, fresh, modeOne);
        // With the check flag on, TOSEE's one-day-old record no longer saves it, because the
        // server does not list it, so it is subscribed. OLD's recent record is left exactly as
        // written because the server does list OLD.
        PushSubscriber.getInstance().subscribeDevices(devices, 0, true);
        PushManager.getInstance().subscribeDevices(devices, 0, true);
        await(() -> SpUtil.getLong(TOSEE + "fcm,0") > now() - DAY && SpUtil.getLong(TOSEE + "dps,0") > now() - DAY);
        assertTrue(ndtHolds(TOSEE, 0) && DPS_Service.isSubscribed(TOSEE, 0));
        assertEquals(recent, SpUtil.getLong(OLD + "fcm,0"));
        assertEquals(recent, SpUtil.getLong(OLD + "dps,0"));
    }

    @Test
    public void unsubscribeRemovesTheRecordsAndTheSubscriptions() throws Exception {
        Device device = save(TOSEE, 0, 1, -1);
        PushSubscriber.getInstance().subscribeDevices(Arrays.asList(device), 0, false);
        PushManager.getInstance().subscribeDevices(Arrays.asList(device), 0, false);
        await(() -> SpUtil.getLong(TOSEE + "fcm,0") > 0 && SpUtil.getLong(TOSEE + "dps,0") > 0);
        // Keys without a channel suffix are also written, so the loop below proves unsubscribe
        // removes them together with the channel records.
        SpUtil.putLong(TOSEE + "fcm", 1);
        SpUtil.putLong(TOSEE + "dps", 1);

        PushSubscriber.getInstance().unsubscribeDevice(device, 0);
        PushManager.getInstance().unsubscribeDevice(device, 0);
        await(() -> !DPS_Service.isSubscribed(TOSEE, 0) && !ndtHolds(TOSEE, 0));
        for (String key : new String[]{"fcm", "fcm,0", "dps", "dps,0"}) {
            assertFalse(key, SpUtil.contains(TOSEE + key));
        }
    }
}
