/*
 * Offers record-time choices through showChoices, starting from the device's recorderOn. A value
 * the device accepts is stored in the Device, which is then returned. The permanent choice, 255,
 * is added only when FUCTITION_FLAG is above zero; a missing flag defaults to -1 and leaves it
 * out.
 */
package com.ixretro.tosee.mian.live.setup;

import android.os.Bundle;

import com.bellaLio.DoorBell;
import com.ixretro.tosee.R;
import com.ixretro.tosee.bean.Device;

/**
 * Record time of a device: off, some seconds, or permanent where FUCTITION_FLAG offers it.
 */
public class DeviceSetUpRecTimeActivity extends SetUpPageActivity {

    private Device device;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_setup_rec_time;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initPage(6, R.string.dev_setup_record);
        device = (Device) getIntent().getSerializableExtra("DEVICE");
        int[] times = getIntent().getIntExtra("FUCTITION_FLAG", -1) > 0
                ? new int[]{0, 10, 15, 20, 30, 255} : new int[]{0, 10, 15, 20, 30};
        showChoices(times, device.recorderOn, DoorBell.P2P_ATTR_REC_ON, "%ds");
    }

    @Override
    protected void onChosen(int value) {
        device.setRecorderOn(value);
        returnDevice(device);
    }
}
