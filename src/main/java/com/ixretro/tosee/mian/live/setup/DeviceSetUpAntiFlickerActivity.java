/*
 * Offers the three anti-flicker choices through showChoices, starting from the ANTI_FREQ extra,
 * and reports a value the device accepted back to the caller under the same key.
 */
package com.ixretro.tosee.mian.live.setup;

import android.content.Intent;
import android.os.Bundle;

import com.bellaLio.DoorBell;
import com.ixretro.tosee.R;

/**
 * Anti-flicker frequency of a device: off, 50 Hz or 60 Hz.
 */
public class DeviceSetUpAntiFlickerActivity extends SetUpPageActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_setup_anti_flicker;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initPage(6, R.string.dev_setup_anti_flicker);
        // With no ANTI_FREQ extra the 50 choice starts checked, and the 0 choice is labelled as
        // off rather than "0HZ".
        showChoices(new int[]{0, 50, 60}, getIntent().getIntExtra("ANTI_FREQ", 50), DoorBell.P2P_CFG_KEY_ANTI_FREQ, "%dHZ");
    }

    @Override
    protected void onChosen(int value) {
        setResult(RESULT_OK, new Intent().putExtra("ANTI_FREQ", value));
    }
}
