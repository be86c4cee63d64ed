/*
 * Shows a device's read-only details from the DEVICE extra and lets the user rename it, send the
 * phone's time zone to it, start an offered upgrade or delete it. Each change that the user and
 * device accept is made in order: first on the in-memory Device, then on its view, then in the
 * database copy, and finally in the result handed back through saveDevice. Device calls go through
 * App.doorBell, and a call that fails changes nothing. The time zone and upgrade entries only
 * appear when they would change something.
 */
package com.ixretro.tosee.mian.live.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixretro.tosee.R;
import com.ixretro.tosee.bean.Device;
import com.ixretro.tosee.common.App;
import com.ixretro.tosee.greendao.DeviceDbManager;
import com.ixretro.tosee.push.HmsPushManager;
import com.ixretro.tosee.push.PushManager;
import com.ixretro.tosee.push.PushSubscriber;
import com.ixretro.tosee.ui.customDialog.CustomDialog;
import com.ixretro.tosee.ui.customDialog.InputDialog;
import com.ixretro.tosee.util.DeviceUtil;

import java.util.Locale;

/**
 * Product information of a device: nickname, the phone's time zone, an offered upgrade, and
 * deleting the device, which returns exit=true alone so that the settings page does not save it
 * again.
 */
public class DeviceSetUpInfoActivity extends SetUpPageActivity {

    /**
     * Six icons for levels 0 to 5, matching the 6 levels asked of calculateSignalLevel, whose
     * answer is used as the index.
     */
    private static final int[] SIGNALS = {R.drawable.signal_0, R.drawable.signal_1, R.drawable.signal_2,
            R.drawable.signal_3, R.drawable.signal_4, R.drawable.signal_5};

    @BindView(R.id.tv_device_code)
    TextView mTvDeviceCode;
    @BindView(R.id.tv_nickname)
    TextView mTvNickname;
    @BindView(R.id.tv_software_version)
    TextView mTvSoftwareVersion;
    @BindView(R.id.tv_mcu_version)
    TextView mTvMcuVersion;
    @BindView(R.id.tv_mac)
    TextView mTvMac;
    @BindView(R.id.iv_signal)
    ImageView mIvSignal;
    @BindView(R.id.tv_signal)
    TextView mTvSignal;
    @BindView(R.id.tv_time_zone)
    TextView mTvTimeZone;
    @BindView(R.id.tv_set_time_zone)
    TextView mTvSetTimeZone;
    @BindView(R.id.tv_upgrade)
    TextView mTvUpgrade;

    /**
     * Working copy of the device; every accepted change is made here before it is saved and
     * returned.
     */
    private Device device;
    /**
     * Version offered for upgrade from the upg_ver extra; null or empty means none is offered.
     */
    private String upgradeVersion;
    private String localTimeZone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_setup_info;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initPage(5, R.string.dev_setup_product_info);
        device = (Device) getIntent().getSerializableExtra("DEVICE");
        upgradeVersion = getIntent().getStringExtra("upg_ver");
        localTimeZone = DeviceUtil.getTimeZone();
        mTvDeviceCode.setText(device.devCode);
        mTvNickname.setText(device.devNickName);
        mTvSoftwareVersion.setText(device.softwareVersion);
        mTvMcuVersion.setText(device.mcuVer);
        mTvMac.setText(device.macAddress);
        mTvTimeZone.setText(device.timeZone);
        // -100000 means no signal was read
        int rssi = getIntent().getIntExtra("rssi", -100000);
        // Only a reading at or below zero is drawn as a level; a positive reading, like the
        // missing one, is labelled Unknown. Example: -60 gets a signal icon and the text "(RSSI
        // -60)".
        if (rssi != -100000 && rssi <= 0) {
            mIvSignal.setVisibility(View.VISIBLE);
            mIvSignal.setImageResource(SIGNALS[DeviceUtil.calculateSignalLevel(rssi, 6)]);
            mTvSignal.setText(String.format(Locale.getDefault(), "(RSSI %d)", rssi));
        } else {
            mTvSignal.setText("(RSSI Unknown)");
        }
        // Offered only when the device reports a zone different from the phone's; a null device
        // zone keeps it hidden.
        if (device.timeZone != null && !device.timeZone.equals(localTimeZone)) {
            mTvSetTimeZone.setVisibility(View.VISIBLE);
        }
        // Offered only for a non-empty version that differs from the installed one, so upg_ver
        // equal to softwareVersion keeps it hidden.
        if (upgradeVersion != null && !upgradeVersion.equals("") && !upgradeVersion.equals(device.softwareVersion)) {
            mTvUpgrade.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.tv_nickname, R.id.tv_set_time_zone, R.id.tv_upgrade, R.id.tv_delete})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.tv_nickname:
                // The dialog starts with the current nickname, and the entered text goes to
                // rename.
                new InputDialog(this).setTitleText(getString(R.string.dev_setup_nickname)).setContentText(device.devNickName)
                        .setOnConfirmAction(name -> rename(name)).show();
                break;
            case R.id.tv_set_time_zone:
                // Each of these actions runs only after the user confirms the two-button dialog.
                showDialog(R.string.remind, R.string.dev_setup_time_zone_set, false, () -> setTimeZone());
                break;
            case R.id.tv_upgrade:
                showDialog(R.string.remind, R.string.device_ready_upgrad, false, () -> upgrade());
                break;
            case R.id.tv_delete:
                showDialog(R.string.remind, R.string.dev_setup_delete_tip, false, () -> delete());
                break;
        }
    }

    /**
     * Shows a titled message whose confirm button runs action; cancelling does nothing, and single
     * asks for a one-button dialog.
     */
    private void showDialog(int titleId, int messageId, boolean single, Runnable action) {
        new CustomDialog(this).setSingleButton(single).setTitleText(getString(titleId)).setMessageText(getString(messageId))
                .setCallback(new CustomDialog.CustomDialogCallback() {
                    @Override
                    public void onConfirm() {
                        action.run();
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    /**
     * Each call replaces the page result, so the settings page receives the state after the latest
     * saved change.
     */
    private void saveDevice() {
        DeviceDbManager.getInstance().saveDevice(device);
        returnDevice(device);
    }

    private void rename(String name) {
        // a blank name keeps the old one
        if (name.trim().equals("")) {
            return;
        }
        device.setDevNickName(name);
        mTvNickname.setText(name);
        saveDevice();
    }

    private void setTimeZone() {
        // The phone's zone is recorded and the button hidden only when the device reports success;
        // otherwise nothing changes and the button stays for another try.
        if (App.doorBell.setTimeZone(localTimeZone)) {
            device.setTimeZone(localTimeZone);
            mTvTimeZone.setText(localTimeZone);
            mTvSetTimeZone.setVisibility(View.GONE);
            saveDevice();
        }
    }

    private void upgrade() {
        // Only 0 from startUpgrade counts as started; any other value leaves the page as it was.
        if (App.doorBell.startUpgrade(false) == 0) {
            // the offered version counts as installed once the upgrade starts
            device.setSoftwareVersion(upgradeVersion);
            mTvSoftwareVersion.setText(upgradeVersion);
            mTvUpgrade.setVisibility(View.GONE);
            saveDevice();
            // Confirming this one-button dialog closes the page, after the new version has already
            // been saved and set as the result.
            showDialog(R.string.device_upgrading, R.string.upgrading_prompt, true, () -> finish());
        }
    }

    private void delete() {
        // The push channel comes from the device code: containing TOSEE gives 0, else containing
        // TOUSA gives 1. Example: "TOSEE123" gives 0; a code with neither skips the push calls.
        int channel = device.devCode.contains("TOSEE") ? 0 : device.devCode.contains("TOUSA") ? 1 : -1;
        if (channel != -1) {
            PushSubscriber.getInstance().unsubscribeDevice(device, channel);
            PushManager.getInstance().unsubscribeDevice(device, channel);
            HmsPushManager.getInstance().syncDevicePush(device, channel);
        }
        // The database row is removed whether or not any push calls were made.
        DeviceDbManager.getInstance().deleteDevice(device);
        // This result replaces any DEVICE result set by an earlier rename, time-zone change or
        // upgrade on this page.
        setResult(RESULT_OK, new Intent().putExtra("exit", true));
        finish();
    }
}
