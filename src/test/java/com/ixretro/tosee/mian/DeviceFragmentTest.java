/*
 * Checks the devices page of MainActivity. With no saved device it shows the no-data view. After a
 * relay is saved and the page is reloaded by switching to messages and back, the list shows the
 * relay's nickname, and tapping the row starts RelaySetUpActivity with that device in the DEVICE
 * extra.
 */
package com.ixretro.tosee.mian;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ixretro.tosee.R;
import com.ixretro.tosee.TestSupport;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.index.MainActivity;
import com.ixretro.tosee.mian.relay.RelaySetUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void emptyPageSaysSoAndAListedRelayOpensItsSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.device_no_data).getVisibility());

        Device relay = new Device();
        relay.devCode = "AAA-000123-BBB";
        relay.devNickName = "Gate";
        // In this test, devType 3 is what makes a tap open relay settings instead of the live
        // view.
        relay.devType = 3;
        DeviceDbManager.getInstance().saveDevice(relay);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Leaving for the message page and coming back makes the devices page load again, so it
        // reads the relay saved after startup.
        main.onNavigationItemSelected(menu.findItem(R.id.nav_message));
        main.onNavigationItemSelected(menu.findItem(R.id.nav_main));
        // Lets queued work and the list layout finish before the list's children are read.
        TestSupport.idleFor(100);

        assertEquals(View.GONE, main.findViewById(R.id.device_no_data).getVisibility());
        RecyclerView list = main.findViewById(R.id.device_list);
        assertEquals("Gate", ((TextView) list.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RelaySetUpActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Gate", ((Device) intent.getSerializableExtra("DEVICE")).devNickName);
    }
}
