/*
 * Opens MainActivity on its settings page and checks three things: the version text, that the push
 * switch decides whether PushNotifier posts a notification for a known device, and that the mobile
 * network switch toggles the "mobile_network_remind" flag in SpUtil.
 */
package com.ixretro.tosee.setup;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.Switch;
import android.widget.TextView;

import com.ixretro.tosee.R;
import com.ixretro.tosee.TestSupport;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.index.MainActivity;
import com.ixretro.tosee.push.PushNotifier;
import com.ixretro.tosee.util.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ixretro.tosee.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetUpFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Each call gives a new ts, so the second push is not dropped as a duplicate of the first; the
     * return value is the total number of posted notifications.
     */
    private static int notificationsAfterPush(long ts) {
        PushNotifier.handlePushMessage("{\"id\":\"AAA-000123-BBB\",\"mode\":2,\"ts\":" + ts + ",\"recid\":\"1\"}", "DPS");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).size();
    }

    @Test
    public void switchesChangeWhatPushAndLiveViewReadAndTheVersionShows() {
        Device door = new Device();
        // The pushed id must match a saved device, or handlePushMessage ignores it whatever the
        // switch says.
        door.devCode = "AAA-000123-BBB";
        door.sid = -1L;
        DeviceDbManager.getInstance().saveDevice(door);
        MainActivity main = TestSupport.openPage(R.id.nav_set);
        assertEquals("Version 1.0", ((TextView) main.findViewById(R.id.text_app_version)).getText().toString());
        Switch push = main.findViewById(R.id.switch_push_message);
        Switch remind = main.findViewById(R.id.switch_mobile_network_remind);
        assertTrue(push.isChecked() && remind.isChecked());

        // Both switches start checked. Turning push off gives 0 notifications, and turning it back
        // on lets the next push post one.
        click(push);
        assertEquals(0, notificationsAfterPush(1_900_000_000L));
        click(push);
        assertEquals(1, notificationsAfterPush(1_900_000_100L));

        click(remind);
        assertFalse(SpUtil.getBoolean("mobile_network_remind"));
        click(remind);
        assertTrue(SpUtil.getBoolean("mobile_network_remind"));
    }
}
