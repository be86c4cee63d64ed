/*
 * Shows one slider whose range and starting level come from TYPE and the DEVICE extra; any TYPE
 * other than 0 is treated as intercom volume. The label follows the bar while dragging, but only
 * the position at release is sent through App.doorBell.
 */
package com.ixretro.tosee.mian.live.setup;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.bellaLio.DoorBell;
import com.ixretro.tosee.R;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.common.App;

/**
 * PIR sensitivity (TYPE 0, 0 to 3) or intercom volume (TYPE 3, 0 to 10) of a device; the level is
 * sent when the bar is let go and put back if the device refuses it.
 */
public class DeviceSetUpSeekActivity extends SetUpPageActivity implements SeekBar.OnSeekBarChangeListener {

    @BindView(R.id.seek_bar)
    SeekBar mSeekBar;
    @BindView(R.id.tv_seek_value)
    TextView mTvSeekValue;

    private Device device;
    private boolean isPir;
    /**
     * Last level the device accepted, starting from the Device; the bar goes back here on refusal.
     */
    private int level;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_setup_seek;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        isPir = getIntent().getIntExtra("TYPE", 0) == 0;
        initPage(7, isPir ? R.string.dev_setup_pir : R.string.dev_setup_intercom);
        device = (Device) getIntent().getSerializableExtra("DEVICE");
        level = isPir ? device.pir : device.intercomVolume;
        mSeekBar.setMax(isPir ? 3 : 10);
        mSeekBar.setProgress(level);
        // Set by hand because the listener is attached only afterwards, so the setProgress above
        // does not update the label.
        mTvSeekValue.setText(String.valueOf(level));
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mTvSeekValue.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // Example: dragging PIR from 1 to 3 sends 3; if refused, the bar returns to 1 and
        // onProgressChanged puts the label back to 1.
        if (App.doorBell.setConfig(isPir ? DoorBell.P2P_ATTR_PIR_ON : DoorBell.P2P_ATTR_INTERCOM_VOL, progress)) {
            level = progress;
            if (isPir) {
                device.setPir(level);
            } else {
                device.setIntercomVolume(level);
            }
            // Every accepted release replaces the page result, so leaving after several changes
            // returns the last one.
            returnDevice(device);
        } else {
            seekBar.setProgress(level);
        }
    }
}
