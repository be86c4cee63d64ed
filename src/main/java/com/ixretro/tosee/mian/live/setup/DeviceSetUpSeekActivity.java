package com.ixretro.tosee.mian.live.setup;

import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseActivity;

/**
 * PIR sensitivity or intercom volume of a device.
 */
public class DeviceSetUpSeekActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_setup_seek;
    }
}
