package com.ixretro.tosee.mian.live.setup;

import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseActivity;

/**
 * Record time of a device.
 */
public class DeviceSetUpRecTimeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_setup_rec_time;
    }
}
