package com.ixretro.tosee.mian.config;

import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseActivity;

/**
 * Adds a device behind a saved relay.
 */
public class ConfigActivity_1 extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_config;
    }
}
