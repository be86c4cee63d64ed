package com.ixretro.tosee.index;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixretro.tosee.R;
import com.ixretro.tosee.TestSupport;
import com.ixretro.tosee.mian.DeviceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void launcherStartsOnTheDevicesPage() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(page instanceof DeviceFragment);
        assertEquals(activity.getString(R.string.homepage), ((TextView) activity.findViewById(R.id.tool_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tool_add).getVisibility());
    }
}
