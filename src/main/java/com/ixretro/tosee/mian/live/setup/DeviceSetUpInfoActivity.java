package com.ixretro.tosee.mian.live.setup;

import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseActivity;

/**
 * Product information of a device.
 */
public class DeviceSetUpInfoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_setup_info;
    }
}
