package com.ixretro.tosee.mian.cloud;

import com.ixretro.tosee.R;
import com.ixretro.tosee.base.BaseActivity;

/**
 * Plays the recordings on the device's card.
 */
public class CloudVideoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_video;
    }
}
