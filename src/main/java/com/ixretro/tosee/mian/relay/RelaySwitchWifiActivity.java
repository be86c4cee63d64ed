package com.ixretro.tosee.mian.relay;

import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseActivity;

/**
 * Switches the wifi network of a relay.
 */
public class RelaySwitchWifiActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_relay_switch_wifi;
    }
}
