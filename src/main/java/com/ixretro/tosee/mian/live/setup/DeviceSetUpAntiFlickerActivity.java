package com.ixretro.tosee.mian.live.setup;

import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseActivity;

/**
 * Anti-flicker frequency of a device.
 */
public class DeviceSetUpAntiFlickerActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_setup_anti_flicker;
    }
}
